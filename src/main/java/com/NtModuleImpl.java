/*
 * What NtModule forwards to the module chosen in appStartup. Each module answers Unity itself,
 * through UnityPlayer.UnitySendMessage.
 */
package com;

public abstract class NtModuleImpl {

    public abstract void iapGetProductInfo(String jsonString);

    /**
     * The Internal module answers false for every purchase, while the tests expect true from the
     * PengYouWan module for a product that was listed first.
     */
    public abstract boolean iapBuyProduct(String productID, String orderSerial, int balance);

    public abstract void iapFinishOrder(String orderSerial, int ret);

    /**
     * String results go straight back to the caller rather than through UnitySendMessage: the
     * Internal module answers "", the PengYouWan module "{}".
     */
    public abstract String iapGetPayInfo();

    public abstract void authLogin(String options);

    public abstract void authLogout(String options);

    public abstract void authQuerySelfInfo(String platform);

    public abstract void authQueryFriendsInfo(String platform);

    public abstract String infoRegisterChannel();

    /**
     * The Internal module reports _OnAppLoaded with "{}" from here.
     */
    public abstract void appStartup(String jsonOption);

    public abstract void infoUpdate(String infoJsonString);

    public abstract void appShowExit();

    public abstract void appUpdate(String jsonOption);
}
