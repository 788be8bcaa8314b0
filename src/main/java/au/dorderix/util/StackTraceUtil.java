package au.dorderix.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Convenience methods for working with stack traces.
 */
public class StackTraceUtil
{
    /**
     * Returns a String of the flattened (one line per stack element) stack trace to print to a log.
     */
    public static String getFlattenedStackTrace(final Throwable throwable)
    {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Includes the throwable's message and its cause chain.
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Returns a String of the flattened (one line per stack element) stack trace to print to a log,
     * limited to at most maxLines stack elements.
     */
    public static String getFlattenedStackTrace(final Throwable throwable, int maxLines)
    {
        StringBuilder sb = new StringBuilder();
        final String NEW_LINE = System.getProperty("line.separator");
        int count = 0;
        // Only this throwable's own frames, without its message or causes.
        for(StackTraceElement ste : throwable.getStackTrace())
        {
            sb.append(ste);
            sb.append(NEW_LINE);
            // The check runs after appending, so a maxLines of 0 or less still yields one frame.
            if(++count >= maxLines)
            {
                break;
            }
        }
        return sb.toString();
    }
}
