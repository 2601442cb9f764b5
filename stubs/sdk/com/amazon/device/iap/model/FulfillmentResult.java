// Stand-in for Amazon IAP v2's FulfillmentResult (not served by the registries here).
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
