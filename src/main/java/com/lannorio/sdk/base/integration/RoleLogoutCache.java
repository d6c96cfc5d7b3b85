/*
 * Keeps a JSON array of role play sessions in the SDK key-value store under "role_logout_cache"
 * and later turns stale ones into "endplay" reports. recordRoleSession adds a record for the
 * current role or refreshes a recent one, updateRoleLevel copies new levels into recent ones, and
 * reportPendingLogouts reports the rest. A record is recent when its last_time is under 300,000 ms
 * old and its server and role match GameState.currentUser, so all three need currentUser set.
 */
package com.lannorio.sdk.base.integration;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.lannorio.sdk.base.entity.ReportMdataInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 角色登出信息保存
 */
public class RoleLogoutCache
{
    static void recordRoleSession()
    {
        // 获取缓存数据
        String cacheData = (String) SdkUtil.getValue("role_logout_cache", "");
        // A missing key reads as the empty string. An unparsable value becomes an empty array, so
        // a corrupt cache is overwritten rather than kept.
        JSONArray data = null;
        if (!TextUtils.isEmpty(cacheData))
        {
            try
            {
                data = new JSONArray(cacheData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                data = new JSONArray();
            }
        }
        else
        {
            data = new JSONArray();
        }

        // 如果缓存信息为空，则保存
        if (data.length() <= 0)
        {
            // With no records yet, the array holds only the new record, which is stored at once.
            data.put(buildRoleRecord());
            SdkUtil.putValue("role_logout_cache", data.toString());
        }
        else
        {
            // 判断是否有5分钟以内的同区同角色，如果有就更新时间,否则就保存
            JSONArray ndata = new JSONArray();
            int count = 0;
            // Every item is copied to ndata in its original order. Only recent same-role items get
            // last_time moved to now, which keeps them recent for another five minutes.
            for (int i = 0; i < data.length(); ++i)
            {
                JSONObject item = data.optJSONObject(i);

                if (isRecentRecord(item))
                {
                    count ++;
                    try
                    {
                        item.put("last_time",System.currentTimeMillis());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    ndata.put(item);
                    continue;
                }
                else
                {
                    ndata.put(item);
                    continue;
                }
            }

            // count holds the recent matches. With none, a fresh record is appended, so a role
            // returning after more than five minutes gets a second record beside its old one, and
            // reportPendingLogouts reports the old one later.
            if (count <= 0)
            {
                ndata.put(buildRoleRecord());
                //存入缓存
                SdkUtil.log("","save-" + ndata.toString());
                SdkUtil.putValue("role_logout_cache", ndata.toString());
            }
            else
            {
                //存入缓存
                SdkUtil.log("","save-" + ndata.toString());
                SdkUtil.putValue("role_logout_cache", ndata.toString());
            }
        }
    }

    // 构建角色记录实体
    private static JSONObject buildRoleRecord()
    {
        // create_time and last_time start equal, so a record reported without any refresh has an
        // online_time of 0.
        JSONObject item = new JSONObject();
        // If currentUser is null the first put throws and is caught, so the returned object has no
        // fields.
        try
        {
            item.put("server",GameState.currentUser.serverID);
            item.put("account_id",GameState.currentUser.uid);
            item.put("role_id",GameState.currentUser.roleID);
            item.put("role_name",GameState.currentUser.gameNickname);
            item.put("vip_level",GameState.currentUser.vip_level);
            item.put("level",GameState.currentUser.level);
            item.put("create_time",System.currentTimeMillis());
            item.put("last_time",System.currentTimeMillis());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return item;
    }

    // 更新角色等级
    static void updateRoleLevel(String level,String vipLevel)
    {
        // 获取缓存数据
        String cacheData = (String) SdkUtil.getValue("role_logout_cache", "");
        // An empty cache is left alone, so levels are only written into records that already
        // exist.
        if (TextUtils.isEmpty(cacheData)) {
            return ;
        }

        JSONArray data = null;
        try
        {
            data = new JSONArray(cacheData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            data = new JSONArray();
        }

        // 如果缓存信息为空，则返回
        if (data.length() <= 0)
        {
            return ;
        }
        else
        {
            // 判断是否有5分钟以内的同区同角色，如果有就更新等级 V等级
            JSONArray ndata = new JSONArray();
            for (int i = 0; i < data.length(); ++i) {
                JSONObject item = data.optJSONObject(i);
                // level and vipLevel are stored as the given strings, and sendLogoutReport reads
                // both back with optString.
                if (isRecentRecord(item))
                {
                    try
                    {
                        item.put("vip_level", vipLevel);
                        item.put("level", level);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    ndata.put(item);
                    continue;
                }
                else
                {
                    ndata.put(item);
                    continue;
                }
            }

            //存入缓存
            SdkUtil.putValue("role_logout_cache", ndata.toString());
        }
    }

    // 判断是否为同服同角色
    private static boolean isSameRole(JSONObject item)
    {
        String server = item.optString("server");
        String role_id = item.optString("role_id");

        // Server and role id are compared ignoring case. The single & evaluates both sides, which
        // changes nothing here since neither has side effects.
        return (server.equalsIgnoreCase(GameState.currentUser.serverID)) & (role_id.equalsIgnoreCase(GameState.currentUser.roleID));
    }

    // 判断是否为最近5分钟内的同区同角色记录
    private static boolean isRecentRecord(JSONObject item)
    {
        // A record without last_time reads 0, so it is never recent. A last_time 4 minutes ago
        // gives 240,000 < 300,000, which is recent; 6 minutes gives 360,000, which is not.
        long last_time = item.optLong("last_time");
        return ((System.currentTimeMillis() - last_time < 1000 * 60 * 5) && isSameRole(item));
    }

    public static void reportPendingLogouts()
    {
        if(GameState.currentUser == null)
            return ;

        // 获取缓存数据
        String cacheData = (String) SdkUtil.getValue("role_logout_cache", "");
        if (TextUtils.isEmpty(cacheData)) {
            return ;
        }

        JSONArray data = null;
        try
        {
            data = new JSONArray(cacheData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Here an unparsable cache is cleared outright before returning.
            SdkUtil.putValue("role_logout_cache", "");
            return ;
        }

        // 如果缓存信息为空，则返回
        if (data.length() <= 0)
        {
            return ;
        }

        // 遍历数据，非5分钟内同角色的数据进行上报，其余数据更新时间后保留
        JSONArray ndata = new JSONArray();
        // Each item either stays with last_time set to now or is reported and dropped. A null
        // item, or one whose handling throws, is dropped with no report. Example: a current-role
        // record from 2 minutes ago stays, and a record from yesterday is reported, leaving one
        // record.
        for(int i = 0;i < data.length();++i)
        {
            try
            {
                JSONObject item = data.optJSONObject(i);
                if(item != null)
                {
                    if(isRecentRecord(item))
                    {
                        if(item.optString("role_id").equalsIgnoreCase(GameState.currentUser.roleID))
                        {
                            item.put("last_time",System.currentTimeMillis());
                            ndata.put(item);
                        }
                    }
                    else
                    {
                        sendLogoutReport(item);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        //存入缓存
        SdkUtil.log("","thread-" + ndata.toString());
        // ndata replaces the whole cache, so a reported record is not reported again by a later
        // call.
        SdkUtil.putValue("role_logout_cache", ndata.toString());
    }

    // 转义json字符串内容（不含两端引号）
    private static String escapeJsonValue(String value)
    {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in quotes. Those outer quotes are cut off so the value fits between quotes already
        // written; a"b becomes a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    private static void sendLogoutReport(JSONObject data)
    {
        if (null == data)
            return;

        // 解析json
        String server = data.optString("server");
        String account_id = data.optString("account_id");
        String role_id = data.optString("role_id");
        String role_name = data.optString("role_name");
        String vip_level = data.optString("vip_level");
        String level = data.optString("level");
        long create_time = data.optLong("create_time");
        long last_time = data.optLong("last_time");

        // 构建上报内容
        StringBuilder jsonParams = new StringBuilder();
        jsonParams.append("{");
        // __time_shift is last_time minus now in whole seconds, truncated toward zero, so a record
        // refreshed 10 minutes ago gives -600.
        jsonParams.append("\"appid\":\"").append(GlobalConfig.getInstance().gameCode)
                .append("\"") // appid
                .append(",\"uuid\":\"").append(account_id).append("\"") // 用户id
                .append(",\"udid\":\"").append(SdkUtil.getUdid())
                .append("\"") // 设备id
                .append(",\"event\":\"").append("endplay").append("\"") // 事件名称
                .append(",\"server_id\":\"").append(server).append("\"") // 区服id
                .append(",\"__time_shift\":\"").append((last_time-System.currentTimeMillis())/1000)
                .append("\""); // 时间戳偏移

        // 渠道信息
        AdjustAttribution attribution = Adjust.getAttribution();
        // Absent or empty attribution fields are written as empty strings, and with no attribution
        // all four keys are still written, empty.
        if (attribution != null)
        {
            String network = attribution.network;
            String campaign = attribution.campaign;
            String adgroup = attribution.adgroup;
            String creative = attribution.creative;
            jsonParams.append(",\"channel\":\"")
                    .append(TextUtils.isEmpty(network) ? "" : network).append("\"")
                    .append(",\"subchannel\":\"")
                    .append(TextUtils.isEmpty(campaign) ? "" : campaign).append("\"")
                    .append(",\"subchannel_\":\"")
                    .append(TextUtils.isEmpty(adgroup) ? "" : adgroup).append("\"")
                    .append(",\"subchannel__\":\"")
                    .append(TextUtils.isEmpty(creative) ? "" : creative).append("\"");
        }
        else
        {
            jsonParams.append(",\"channel\":\"\"")
                    .append(",\"subchannel\":\"\"")
                    .append(",\"subchannel_\":\"\"")
                    .append(",\"subchannel__\":\"\"");
        }

        // A default locale of en-US gives "en_US", and an empty country leaves just "en".
        jsonParams.append(",\"locale\":\"")
                .append(TextUtils.isEmpty(Locale.getDefault().getLanguage()) ? "" : Locale.getDefault().getLanguage())
                .append(TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : ("_"+Locale.getDefault().getCountry()))
                .append("\""); // 语言环境

        jsonParams.append(",\"version\":\"").append(GlobalConfig.getInstance().appVersion).append("\""); // 软件版本号
        jsonParams.append(",\"os\":\"android\""); // 系统类型
        jsonParams.append(",\"browser\":\"\""); // 浏览器
        jsonParams.append(",\"screen\":\"")
                .append(GlobalConfig.getInstance().screenWidth).append("_").append(GlobalConfig.getInstance().screenHeight).append("\""); // 屏幕尺寸
        jsonParams.append(",\"area\":") .append("\"").append(GlobalConfig.getInstance().area).append("\"");
        jsonParams.append(",\"lang\":") .append("\"").append(GlobalConfig.getInstance().language).append("\"");
        // 应用语言
        jsonParams.append(",\"package\":") .append("\"").append(GlobalConfig.getInstance().packageName).append("\"");
        // 包名

        jsonParams.append(",\"manufacturer\":\"").append(GlobalConfig.getInstance().deviceManufacturer).append("\"");
        // 设备生产商

        long onlineTime = (last_time - create_time) / 1000;
        // online_time is last_time minus create_time in whole seconds, so a create at 0 and a last
        // at 90,500 ms give 90. params is a nested object, not a string.
        jsonParams.append(",\"params\":").append("{\"vip_level\":\"" + vip_level + "\",\"level\":\"" + level + "\",\"online_time\":\"" + onlineTime + "\"}");

        // 扩展字段
        StringBuilder status = new StringBuilder("{");
        status.append("\"sdk_version\":\"").append("4.15.3").append("\""); // sdk版本号
        status.append(",\"game_version\":\"").append(GlobalConfig.getInstance().appVersionCode).append("\""); // 游戏版本号
        // phonebrand字段中的设备型号进行url编码
        StringBuilder phonebrand = new StringBuilder();
        // phonebrand is the device id, a comma, then the URL-encoded device name. If UTF-8 is
        // reported unsupported, the raw name is used.
        phonebrand.append(GlobalConfig.getInstance().deviceId).append(",");
        try
        {
            phonebrand.append(URLEncoder.encode(GlobalConfig.getInstance().deviceName, "UTF-8")); // 设备型号 url编码
        }
        catch (UnsupportedEncodingException e)
        {
            phonebrand.append(GlobalConfig.getInstance().deviceName); // 设备型号
        }
        status.append(",\"phonebrand\":\"").append(phonebrand).append("\""); // 设备id + 设备名称
        status.append(",\"!roleid\":\"").append(role_id).append("\""); // 当前角色id，透传用
        // The role name is escaped so quotes or backslashes in it keep the JSON well formed.
        status.append(",\"!rolename\":\"").append(escapeJsonValue(role_name)).append("\""); // 当前角色名称，透传用
        status.append("}");
        jsonParams.append(",\"status\":").append(status.toString());

        // 加入user_info
        StringBuilder user_info = new StringBuilder("{");
        // user_info repeats the adgroup and creative attribution values as reg_channel3 and
        // reg_channel4.
        if (attribution != null)
        {
            user_info.append("\"reg_channel3\":\"").append(TextUtils.isEmpty(attribution.adgroup) ? "" : attribution.adgroup).append("\"");
            user_info.append(",\"reg_channel4\":\"").append(TextUtils.isEmpty(attribution.creative) ? "" : attribution.creative).append("\"");
        }
        else
        {
            user_info.append("\"reg_channel3\":\"\"");
            user_info.append(",\"reg_channel4\":\"\"");
        }
        user_info.append("}");
        jsonParams.append(",\"user_info\":").append(user_info.toString());

        jsonParams.append("}");

        // The JSON text, event name and last_time go to the ReportMdataInfo constructor, and no
        // reference to the object is kept.
        new ReportMdataInfo("endplay", last_time, jsonParams.toString());
    }
}
