// Stand-in for the AIR runtime's FREExtension (com.adobe.fre): the AIR SDK is not served. Own code.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
