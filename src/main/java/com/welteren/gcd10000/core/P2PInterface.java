/*
 * Declares the one callback type through which every device reply reaches the app. Each method
 * pairs with a kind of request and carries its answer. Nearly all receive the device's DID and the
 * reply as text, so one listener object can serve every device at once. Nothing here holds state;
 * a listener is registered elsewhere and called by the P2P layer.
 */
package com.welteren.gcd10000.core;

/**
 * The P2P layer's callbacks: each device reply reaches the app through the registered
 * ISettingListener (SettingListener).
 */
public class P2PInterface {

    /**
     * Any class implementing this must implement every method, so adding one breaks
     * SettingListener and every other implementer until they add it too.
     */
    public interface ISettingListener {
        /**
         * The result parameters are named in_strResult or tmp_strResult with no difference in
         * meaning, since Java parameter names do not change behaviour.
         */
        void retAuth(String in_strDID, String in_strResult);
        void retModifyPwd(String in_strDID, String in_strResult);
        void retDeviceInfo(String in_strDID, String in_strResult);
        void retDeviceCap(String in_strDID, String in_strResult);
        void retOpenStream(String in_strDID, String in_strResult);
        void retCloseStream(String in_strDID, String in_strResult);
        void retAudioStart(String in_strDID, String in_strResult);
        void retAudioStop(String in_strDID, String in_strResult);
        void retGetDeviceTime(String in_strDID, String tmp_strResult);
        void retSetDeviceTime(String in_strDID, String tmp_strResult);
        void retGetDeviceQuality(String in_strDID, String tmp_strResult);
        void retSetDeviceQuality(String in_strDID, String tmp_strResult);
        /**
         * The only callback whose second argument is a number, the device status, rather than
         * reply text.
         */
        void vRetGetDeviceStatus(String DID, int status);
        void retPTZCap(String in_strDID, String tmp_strResult);
        void retPTZNormal(String in_strDID, String tmp_strResult);
        void retPTZPreset(String in_strDID, String tmp_strResult);
        void retPTZTrack(String in_strDID, String tmp_strResult);
        void retPTZCruise(String in_strDID, String tmp_strResult);
        void retGetRecordInfoByMonth(String in_strDID, String tmp_strResult);
        void retGetRecordinfoByDay(String in_strDID, String tmp_strResult);
        void retPlaybackStart(String in_strDID, String tmp_strResult);
        void retPlaybackSpeed(String in_strDID, String tmp_strResult);
        void retPlaybackManageChannel(String in_strDID, String tmp_strResult);
        void retPlaybackSeek(String in_strDID, String tmp_strResult);
        void retPlaybackClose(String in_strDID, String tmp_strResult);
        /**
         * The only callback that carries bytes, the snapshot itself, rather than text.
         */
        void retSnapshot(String in_strDID, byte[] tmp_byteResult);
        void retPlaybackPause(String in_strDID, String tmp_strResult);
        void retGetRecordSchedule(String in_strDID, String tmp_strResult);
        void retSetRecordSchedule(String in_strDID, String tmp_strResult);
        void retGetIRcutSetting(String in_strDID, String tmp_strResult);
        void retSetIRcutSetting(String in_strDID, String tmp_strResult);
        void retGetSDcardInfo(String in_strDID, String tmp_strResult);
        void retFormatSDcard(String in_strDID, String tmp_strResult);
        void retGetSDcardFormattingProcess(String in_strDID, String tmp_strResult);
        void retTooManyClient(String in_strDID, String tmp_strResult);
        void retGetFirewareDescList(String in_strDID, String tmp_strResult);
        /**
         * From here on the names drop the ret prefix, but these are still replies, taking the DID
         * and result text like the ones above.
         */
        void startUpgrade(String in_strDID, String tmp_strResult);
        void stopUpgrade(String in_strDID, String tmp_strResult);
        void getUpgradeStatus(String in_strDID, String tmp_strResult);
        void resumeFactory(String in_strDID, String tmp_strResult);
        void startTalk(String in_strDID, String tmp_strResult);
        void speak(String in_strDID, String tmp_strResult);
        void stopTalk(String in_strDID, String tmp_strResult);
        void getMirrorMode(String in_strDID, String tmp_strResult);
        void setMirrorMode(String in_strDID, String tmp_strResult);
        void getEmailSetting(String in_strDID, String tmp_strResult);
        void setEmailSetting(String in_strDID, String tmp_strResult);
        void enterAPMode(String in_strDID, String tmp_strResult);
        void getNetcfg(String in_strDID, String tmp_strResult);
        void setNetcfg(String in_strDID, String tmp_strResult);
        void message(String in_strDID, String tmp_strResult);
        void getWifiInfo(String in_strDID, String tmp_strResult);
        void setWifiInfo(String in_strDID, String tmp_strResult);
        void getAPList(String in_strDID, String tmp_strResult);
        void remoteReboot(String in_strDID, String tmp_strResult);
        void getNetcardInfo(String in_strDID, String tmp_strResult);
        void getMotion(String in_strDID, String tmp_strResult);
        void setMotion(String in_strDID, String tmp_strResult);
        void getDST(String in_strDID, String tmp_strResult);
        void setDST(String in_strDID, String tmp_strResult);
        void getOSD(String in_strDID, String tmp_strResult);
        void setOSD(String in_strDID, String tmp_strResult);
        void getCodecCfg(String in_strDID, String tmp_strResult);
        void setCodecCfg(String in_strDID, String tmp_strResult);
        void getVencPrompt(String in_strDID, String tmp_strResult);
        void setVencPrompt(String in_strDID, String tmp_strResult);
        /**
         * The reply to DevicesOperate.setChanelList.
         */
        void setFrontDeviceList(String in_strDID, String tmp_strResult);
    }
}
