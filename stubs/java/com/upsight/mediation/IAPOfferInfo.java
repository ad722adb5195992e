/* Stand-in for the Fuse ad SDK (com.upsight.mediation, not served): see FuseSDK. */
package com.upsight.mediation;

public class IAPOfferInfo {
}
