/*
 * ActiveAndroid model for the t_plan table, one row per download task: source URL, headers as
 * JSON, type, status, progress, target location and a typed JSON extra. Static methods create rows
 * and read or update single columns by id through LockedDatabase, so callers change one field
 * without loading the row. Instance methods decode the headers column and convert the extral
 * column to and from a type-and-data envelope for three kinds of resolution info.
 */
package com.valretro.download.core;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.download.api.DownloadInfo;
import com.valretro.download.enums.TaskType;
import com.valretro.download.m3u8.M3U8ResolutionInfo;
import com.valretro.download.mpd.MPDResolutionInfo;
import com.valretro.download.yt.YtResolutionInfo;

import download.ext.DownloadTasks;
import app.util.LockedDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

@Table(name = "t_plan")
public final class Plan extends Model {
  /**
   * Task kinds stored in the type column; addPlan chooses among Common, Parallel, Flv_Live,
   * Ts_Live and M3U8, while changeType can set any of them.
   */
  public static final int Type_Common = 1;
  public static final int Type_M3U8 = 2;
  public static final int Type_M3U8_Live = 3;
  public static final int Type_Parallel = 4;
  public static final int Type_Mpd = 5;
  public static final int Type_Mpd_Live = 6;
  public static final int Type_Flv_Live = 7;
  public static final int Type_Ts_Live = 8;
  public static final int Type_Yt = 9;

  /**
   * Values of the status column; addPlan starts every plan at Downloading, and getFinishTaskList
   * filters on Finish.
   */
  public static final String Status_Resolution = "Resolution";
  public static final String Status_Downloading = "Downloading";
  public static final String Status_Merging = "Merging";
  public static final String Status_Failed = "Failed";
  public static final String Status_Finish = "Finish";
  /**
   * Tags written into the extral envelope's type field; each getter decodes only its own tag.
   */
  public static final String Extral_Type_M3U8_ResolutionInfo = "Extral_Type_M3U8_ResolutionInfo";
  public static final String Extral_Type_Yt_ResolutionInfo = "Extral_Type_Yt_ResolutionInfo";
  public static final String Extral_Type_MPD_ResolutionInfo = "Extral_Type_MPD_ResolutionInfo";

  @Column(name = "uuid")
  public String uuid;
  @Column(name = "extral")
  public String extral;
  @Column(name = "fileName")
  public String fileName;
  @Column(name = "url")
  public String url;
  @Column(name = "headers")
  public String headers;
  @Column(name = "type")
  public int type;
  @Column(name = "status")
  public String status;
  @Column(name = "progress")
  public int progress;
  @Column(name = "progressText")
  public String progressText;
  @Column(name = "speed")
  public long speed;
  @Column(name = "locationUri")
  public String locationUri;
  @Column(name = "targetUri")
  public String targetUri;
  @Column(name = "fileSize")
  public long fileSize;
  /**
   * Stored as 1 or 0; the live download loop ends the stream after long playlist failures only
   * when this is nonzero.
   */
  @Column(name = "liveAutoEnd")
  public int liveAutoEnd;
  @Column(name = "m3u8EncryptMethod")
  public String m3u8EncryptMethod;
  @Column(name = "remark")
  public String remark;

  /**
   * Later checks override earlier ones: a URL starting with http is Common, Parallel when
   * requested, and the FLV_Live or TS_Live task type overrides both; any other URL becomes M3U8.
   * An http URL with parallel set and taskType TS_Live ends as Type_Ts_Live.
   */
  public static long addPlan(DownloadInfo downloadInfo) {
    Plan plan = new Plan();
    // A random UUID with its dashes removed, 32 hex characters.
    plan.uuid = UUID.randomUUID().toString().replace("-", "");
    plan.url = downloadInfo.url;
    if (downloadInfo.headers != null) {
      plan.headers = JSON.toJSONString(downloadInfo.headers);
    } else {
      // Null headers are stored as an empty string, which getHeader reads as no headers.
      plan.headers = "";
    }
    plan.fileName = downloadInfo.fileName;
    if (downloadInfo.url.startsWith("http")) {
      plan.type = Type_Common;
      if (downloadInfo.parallel) {
        plan.type = Type_Parallel;
      }
      if (TaskType.FLV_Live == downloadInfo.taskType) {
        plan.type = Type_Flv_Live;
      }
      if (TaskType.TS_Live == downloadInfo.taskType) {
        plan.type = Type_Ts_Live;
      }
    } else {
      plan.type = Type_M3U8;
    }
    plan.status = Status_Downloading;
    plan.progress = 0;
    plan.progressText = "0%";
    plan.extral = downloadInfo.extral;
    plan.locationUri = downloadInfo.location;
    // Copies the global auto-end setting at creation; later config changes leave existing plans as
    // they are.
    plan.liveAutoEnd = DownloadTasks.getFeature().getConfig().liveAutoEnd ? 1 : 0;
    return LockedDatabase.saveWithLock(plan);
  }

  /**
   * Resets progress together with the new type and URL: the live types show a byte count and start
   * at 0B, the others a done / total count and start at 0 / 0.
   */
  public static void changeType(long planId, String url, int type) {
    String progressText = "0 / 0";
    if (type == Type_M3U8_Live
        || type == Type_Mpd_Live) {
      progressText = "0B";
    }
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("type=?,url=?,progress=?,progressText=?", type, url, 0, progressText)
        .where("id=?", planId));
  }

  public static void delete(long planId) {
    LockedDatabase.executeWithLock(new Delete()
        .from(Plan.class)
        .where("id=?", planId));
  }

  /**
   * Finished plans, newest id first.
   */
  public static java.util.List<Plan> getFinishTaskList() {
    return LockedDatabase.selectList(new Select()
        .from(Plan.class)
        .where("status=?", Status_Finish)
        .orderBy("id desc"));
  }

  /**
   * Callers treat a null result as a deleted task.
   */
  public static Plan getPlan(long planId) {
    return (Plan) LockedDatabase.selectOne(new Select()
        .from(Plan.class)
        .where("id=?", planId));
  }

  public static java.util.List<Plan> getPlanList() {
    return LockedDatabase.selectList(new Select()
        .from(Plan.class)
        .orderBy("id desc"));
  }

  public static void updateExtral(long id, String extral) {
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("extral=?", extral)
        .where("id=?", id));
  }

  public static void updateFileName(long planId, String fileName) {
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("fileName=?", fileName)
        .where("id=?", planId));
  }

  /**
   * Stored as 1 or 0, the same encoding addPlan uses.
   */
  public static void updateLiveAutoEnd(long planId, boolean liveAutoEnd) {
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("liveAutoEnd=?", liveAutoEnd ? 1 : 0)
        .where("id=?", planId));
  }

  public static void updateLocationUri(long planId, Uri locationUri) {
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("locationUri=?", locationUri.toString())
        .where("id=?", planId));
  }

  public static void updateM3U8EncryptMethod(long planId, String encryptMethod) {
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("m3u8EncryptMethod=?", encryptMethod)
        .where("id=?", planId));
  }

  public static void updateProgress(long planId, long speed, int progress, String progressText) {
    // Null text is stored as an empty string.
    progressText = progressText == null ? "" : progressText;
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("speed=?,progress=?,progressText=?", speed, progress, progressText)
        .where("id=?", planId));
  }

  public static void updateRemark(long planId, String remark) {
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("remark=?", remark)
        .where("id=?", planId));
  }

  public static void updateStatus(long planId, String status) {
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("status=?", status)
        .where("id=?", planId));
  }

  /**
   * Writes the target document's URI, name and length in one update.
   */
  public static void updateTarget(long planId, DocumentFile targetFile) {
    LockedDatabase.updateSync(new Update(Plan.class)
        .set("targetUri=?,fileName=?,fileSize=?",
            targetFile.getUri().toString(),
            targetFile.getName(), targetFile.length())
        .where("id=?", planId));
  }

  /**
   * Returns null when extral is empty or carries another kind's tag; the data field is parsed into
   * M3U8ResolutionInfo.
   */
  public M3U8ResolutionInfo getExtralM3U8ResolutionInfo() {
    if (StringUtils.isEmpty(extral)) {
      return null;
    }
    JSONObject jsonObject = JSON.parseObject(this.extral);
    if (!Extral_Type_M3U8_ResolutionInfo.equals(jsonObject.getString("type"))) {
      return null;
    }
    return JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(),
        M3U8ResolutionInfo.class);
  }

  public MPDResolutionInfo getExtralMPDResolutionInfo() {
    if (StringUtils.isEmpty(extral)) {
      return null;
    }
    JSONObject jsonObject = JSON.parseObject(this.extral);
    if (!Extral_Type_MPD_ResolutionInfo.equals(jsonObject.getString("type"))) {
      return null;
    }
    return JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(),
        MPDResolutionInfo.class);
  }

  public YtResolutionInfo getExtralYtResolutionInfo() {
    if (StringUtils.isEmpty(extral)) {
      return null;
    }
    JSONObject jsonObject = JSON.parseObject(this.extral);
    if (!Extral_Type_Yt_ResolutionInfo.equals(jsonObject.getString("type"))) {
      return null;
    }
    return JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(),
        YtResolutionInfo.class);
  }

  /**
   * Builds a new map on each call, with every value read through getString. An empty column gives
   * an empty map, and parse errors are printed instead of thrown, so the result is never null and
   * callers may modify it.
   */
  public Map<String, String> getHeader() {
    Map<String, String> headers = new HashMap<>();
    if (StringUtils.isNotEmpty(this.headers)) {
      try {
        JSONObject jsonObject = JSON.parseObject(this.headers);
        for (String key : jsonObject.keySet()) {
          headers.put(key, jsonObject.getString(key));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return headers;
  }

  /**
   * The info is serialized to a JSON string under data, inside an envelope tagged with its kind;
   * only the field is set, and the row is not saved here.
   */
  public void setExtralM3U8ResolutionInfo(M3U8ResolutionInfo m3U8ResolutionInfo) {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("type", Extral_Type_M3U8_ResolutionInfo);
    jsonObject.put("data", JSON.toJSONString(m3U8ResolutionInfo));
    this.extral = jsonObject.toJSONString();
  }

  public void setExtralMPDResolutionInfo(MPDResolutionInfo resolutionInfo) {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("type", Extral_Type_MPD_ResolutionInfo);
    jsonObject.put("data", JSON.toJSONString(resolutionInfo));
    this.extral = jsonObject.toJSONString();
  }

  public void setExtralYtResolutionInfo(YtResolutionInfo resolutionInfo) {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("type", Extral_Type_Yt_ResolutionInfo);
    jsonObject.put("data", JSON.toJSONString(resolutionInfo));
    this.extral = jsonObject.toJSONString();
  }
}
