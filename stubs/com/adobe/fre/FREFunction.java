// Stand-in for the AIR runtime's FREFunction (com.adobe.fre): the AIR SDK is not served. Own code.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
