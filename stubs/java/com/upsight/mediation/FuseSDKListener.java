/* Stand-in for the Fuse ad SDK (com.upsight.mediation, not served): see FuseSDK. */
package com.upsight.mediation;

import com.upsight.mediation.player.Player;

import java.util.ArrayList;
import java.util.Date;

/**
 * Of these callbacks, the FuseSDK stub calls only sessionStartReceived, adDidShow,
 * rewardedAdCompleteWithObject and adWillClose.
 */
public interface FuseSDKListener {
    void IAPOfferAcceptedWithObject(IAPOfferInfo offer);
    void accountLoginComplete(int type, String accountId);
    void accountLoginError(String accountId, FuseError error);
    void adAvailabilityResponse(boolean isAvailable, String zoneID, int error);
    void adDidShow(int networkId, int mediaType);
    void adDeclined();
    void adFailedToDisplay();
    void adWillClose();
    void didReceiveGCMRegistrationToken(String token);
    void friendAccepted(String playerId, FuseError error);
    void friendAdded(String playerId, FuseError error);
    void friendRejected(String playerId, FuseError error);
    void friendRemoved(String playerId, FuseError error);
    void friendsListError(FuseError error);
    void friendsListUpdated(ArrayList<Player> friends);
    void friendsMigrated(String oldPlayerId, FuseError error);
    void gameConfigurationReceived();
    void handleAdClickWithUrl(String url);
    void notificationAction(String url);
    void notificationWillClose();
    void purchaseVerification(int itemCount, String errorMsg, String transactionID);
    void rewardedAdCompleteWithObject(RewardedInfo adInfo);
    void sessionLoginError(FuseError error);
    void sessionStartReceived();
    void timeUpdated(Date time);
    void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offer);
}
