/*
 * Backs NtModule when ModuleType is AT_Internal: no platform SDK. appStartup reports _OnAppLoaded;
 * every other call does nothing and answers what NtModule answers with no module.
 */
package com;

import com.unity3d.player.UnityPlayer;

public class NtModuleImpl_Internal extends NtModuleImpl {

    @Override
    public void iapGetProductInfo(String jsonString) {
    }

    @Override
    public boolean iapBuyProduct(String productID, String orderSerial, int balance) {
        return false;
    }

    @Override
    public void iapFinishOrder(String orderSerial, int ret) {
    }

    @Override
    public String iapGetPayInfo() {
        return "";
    }

    @Override
    public void authLogin(String options) {
    }

    @Override
    public void authLogout(String options) {
    }

    @Override
    public void authQuerySelfInfo(String platform) {
    }

    @Override
    public void authQueryFriendsInfo(String platform) {
    }

    @Override
    public String infoRegisterChannel() {
        return "";
    }

    @Override
    public void appStartup(String jsonOption) {
        UnityPlayer.UnitySendMessage("NtModule", "_OnAppLoaded", "{}");
    }

    @Override
    public void infoUpdate(String infoJsonString) {
    }

    @Override
    public void appShowExit() {
    }

    @Override
    public void appUpdate(String jsonOption) {
    }
}
