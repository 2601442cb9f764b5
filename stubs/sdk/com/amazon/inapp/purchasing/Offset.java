// Stand-in for Amazon IAP v1's Offset (not served by the registries here).
package com.amazon.inapp.purchasing;

public enum Offset { BEGINNING }
