/*
 * File helpers on java.io.File that report failure as a boolean result instead of throwing. They
 * cover recursive delete, file and directory creation, copying, temp files and extension checks.
 * delete and clearDirectory call each other to walk a tree depth first, and createFile uses both
 * delete and createDirectory. createTempFile depends on the static directory set earlier through
 * setTempDirectory.
 */
package au.dorderix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil
{
    private static File tmpDir = null;

    /** Sets the temporary directory to use. */
    public static void setTempDirectory(File directory)
    {
        tmpDir = directory;
    }

    /**
     * With replace true, any existing file or directory tree at the path is removed first, and
     * that result is ignored. Without replace, an existing file makes createNewFile return false,
     * so the method returns false. Missing parent directories are created.
     */
    public static boolean createFile(File file, boolean replace)
    {
        boolean ok;

        if(replace)
        {
            delete(file);
        }

        ok = true;
        File dir = file.getParentFile();
        if(dir != null)
        {
            ok = createDirectory(dir);
        }

        if(ok)
        {
            try
            {
                ok = file.createNewFile();
            }
            catch(IOException e)
            {
                ok = false;
            }
        }

        return ok;
    }

    public static boolean createDirectory(File dir)
    {
        return dir.exists() || dir.mkdirs();
    }

    /**
     * A path that does not exist counts as success. Directories are emptied first because
     * File.delete refuses a non-empty one, and if emptying fails the directory itself is left in
     * place.
     */
    public static boolean delete(final File path)
    {
        boolean result = true;

        if(path.exists())
        {
            if(path.isDirectory())
            {
                result = clearDirectory(path);
            }

            if(result && !path.delete())
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * Keeps deleting after a failed entry but still returns false. A non-directory or a null
     * listing also gives false, and the directory itself is never removed here.
     */
    public static boolean clearDirectory(final File path)
    {
        boolean result = true;

        if(path.isDirectory())
        {
            File[] list = path.listFiles();
            if(list != null)
            {
                for(File f : list)
                {
                    if(!delete(f))
                    {
                        result = false;
                    }
                }
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * Returns false without touching the destination unless the source is an existing regular
     * file. The createNewFile result is ignored, so an existing destination is accepted and then
     * truncated by FileOutputStream. On any read, write or close failure the destination is
     * deleted, even if it existed before.
     */
    public static boolean copyFile(File source, File destination)
    {
        boolean ok = false;

        if(source.exists() && source.isFile())
        {
            try
            {
                destination.createNewFile();
            }
            catch(IOException ioe)
            {
                return ok;
            }

            if(destination.isFile())
            {
                ok = true;
                byte[] buf = new byte[100 * 1024];
                int len;
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try
                {
                    in = new BufferedInputStream(new FileInputStream(source));
                    out = new BufferedOutputStream(new FileOutputStream(destination));

                    // read can fill less than the 102400-byte buffer, so only len bytes are
                    // written; -1 marks the end of the source.
                    while((len = in.read(buf)) != -1)
                    {
                        out.write(buf, 0, len);
                    }
                }
                catch(Exception e)
                {
                    ok = false;
                }
                finally
                {
                    try
                    {
                        if(in != null)
                            in.close();
                        if(out != null)
                            out.close();
                    }
                    catch(Exception e)
                    {
                        // A failed close may have lost the last buffered bytes.
                        ok = false;
                    }
                }

                if(!ok)
                {
                    destination.delete();
                }
            }
        }

        return ok;
    }

    // Returns null if no temporary directory has been set, see setTempDirectory
    public static File createTempFile()
    {
        File result = null;
        if(tmpDir != null)
        {
            try
            {
                // A null suffix makes File.createTempFile use .tmp, giving names of imagine_, a
                // generated number and .tmp. An IOException leaves the result null.
                result = File.createTempFile("imagine_", null, tmpDir);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when str is null, has no dot or ends with a dot. It also returns null when
     * extensions is non-null and none matches case-insensitively, while a null list strips any
     * extension. For example, photo.JPG with {"jpg"} gives photo, and archive.tar.gz loses only
     * gz.
     */
    public static String removeExtension(String str, String[] extensions)
    {
        String result = null;
        if(str != null)
        {
            int lastIndexOfDot = str.lastIndexOf(".");
            if(lastIndexOfDot != -1 && lastIndexOfDot != str.length() - 1)
            {
                String extension = str.substring(lastIndexOfDot + 1);

                if(extensions != null)
                {
                    for(String ext : extensions)
                    {
                        if(ext.equalsIgnoreCase(extension))
                        {
                            result = str.substring(0, lastIndexOfDot);
                            break;
                        }
                    }
                }
                else
                {
                    result = str.substring(0, lastIndexOfDot);
                }
            }
        }
        return result;
    }

    /**
     * Parses str the same way as removeExtension and matches case-insensitively. extensions must
     * be non-null once str has an extension, since it is iterated without a check.
     */
    public static boolean isExtensionValid(String str, String[] extensions)
    {
        boolean result = false;
        if(str != null)
        {
            int lastIndexOfDot = str.lastIndexOf(".");
            if(lastIndexOfDot != -1 && lastIndexOfDot != str.length() - 1)
            {
                String extension = str.substring(lastIndexOfDot + 1);

                for(String ext : extensions)
                {
                    if(ext.equalsIgnoreCase(extension))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
