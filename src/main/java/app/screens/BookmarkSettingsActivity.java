/*
 * Shows and edits the settings of one stored bookmark: its title and URL, four mode switches, the
 * size of its data and cache folders, and actions to clear those folders or pin a home-screen
 * shortcut. The bookmark is loaded by the id passed through open. refreshViews reloads it from
 * storage and repaints every view, so the screen reflects the last saved state after a change.
 * Switch toggles write straight to storage by bookmark id, and clearing goes through a
 * confirmation dialog before any files are deleted. A web view loads the bookmark URL so its
 * favicon, title and URL can feed the shortcut icon.
 */
package app.screens;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.webview.CommonWebView;
import com.valretro.common.webview.DefaultWebClient;
import com.valretro.common.webview.WebViewCallback;
import com.ralrelor.component.LaunchParam;
import com.ralrelor.component.MainActivity;
import com.ralrelor.entity.Bookmark;
import com.ralrelor.miniapp.MiniAppShortcutActivity;

import app.browser.handlers.BlankProxyActivity;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.UrlFileUtils;
import resources.LayoutRes;
import resources.ViewIds;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public final class BookmarkSettingsActivity extends BlankProxyActivity {

  private TextView dataSizeText;
  private TextView cacheSizeText;
  private TextView titleText;
  private TextView urlText;
  private SwitchCompat miniAppSwitch;
  private SwitchCompat fullscreenSwitch;
  private SwitchCompat landscapeSwitch;
  private SwitchCompat floatButtonSwitch;
  private CommonWebView webView;

  /**
   * Replaced with a fresh copy from storage on every refreshViews call; the listeners and actions
   * read it through this field, so they see the latest saved flags.
   */
  private Bookmark bookmark;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The id defaults to 0 when the extra is absent; if no bookmark is found the screen closes
    // before any layout is set, which leaves every view field null.
    bookmark = Bookmark.getBookmark(getIntent().getLongExtra("id", 0));
    if (bookmark == null) {
      finish();
      return;
    }
    setContentView(LayoutRes.activityBookmarkSettings);

    webView = getView(ViewIds.webView, CommonWebView.class);
    miniAppSwitch = getView(ViewIds.miniAppSwitch, SwitchCompat.class);
    fullscreenSwitch = getView(ViewIds.fullscreenSwitch, SwitchCompat.class);
    landscapeSwitch = getView(ViewIds.landscapeSwitch, SwitchCompat.class);
    floatButtonSwitch = getView(ViewIds.floatButtonSwitch, SwitchCompat.class);
    dataSizeText = getView(ViewIds.dataSizeText, TextView.class);
    cacheSizeText = getView(ViewIds.cacheSizeText, TextView.class);
    titleText = getView(ViewIds.titleText, TextView.class);
    urlText = getView(ViewIds.urlText, TextView.class);
    // Runs before the listeners are attached, so filling the switches from storage does not fire
    // them and write the same values back.
    refreshViews();

    miniAppSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Bookmark.updateMiniApp(getBookmark(BookmarkSettingsActivity.this).getId(), isChecked);
            // The reload matters here because the other three switches are enabled only while
            // mini-app mode is on.
            refreshFromBookmark(BookmarkSettingsActivity.this);
          }
        });
    fullscreenSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Bookmark.updateFullscreen(getBookmark(BookmarkSettingsActivity.this).getId(), isChecked);
          }
        });
    landscapeSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Bookmark.updateLandscape(getBookmark(BookmarkSettingsActivity.this).getId(), isChecked);
          }
        });
    floatButtonSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Bookmark.updateShowFloatButton(getBookmark(BookmarkSettingsActivity.this).getId(), isChecked);
          }
        });

    // load url
    webView.setup(new DefaultWebClient(), new WebViewCallback(webView) {
      @Override
      public void onPageStarted(String url) {
      }

      @Override
      public void onPageFinished(String url) {
      }
    });
    // The loaded page supplies the favicon, title and URL that addToHome uses to build the
    // shortcut icon.
    webView.loadUrl(bookmark.url);
  }

  private void refreshViews() {
    // Reads the bookmark again by id so flags changed by the switch listeners show up.
    bookmark = Bookmark.getBookmark(bookmark.getId());
    titleText.setText(bookmark.title);
    urlText.setText(bookmark.url);
    miniAppSwitch.setChecked(bookmark.miniapp == 1);
    fullscreenSwitch.setChecked(bookmark.fullscreen == 1);
    landscapeSwitch.setChecked(bookmark.landscape == 1);
    floatButtonSwitch.setChecked(bookmark.showFloatButton == 1);

    // Fullscreen, landscape and float-button switches are greyed out unless miniapp is 1; their
    // stored values are shown either way.
    fullscreenSwitch.setEnabled(bookmark.miniapp == 1);
    landscapeSwitch.setEnabled(bookmark.miniapp == 1);
    floatButtonSwitch.setEnabled(bookmark.miniapp == 1);

    File app = bookmark.getDataDir(getContext());
    // A null or missing folder is shown as 0B instead of being measured.
    if (app != null && app.exists()) {
      dataSizeText.setText(UrlFileUtils.formatFileSize(FileHelper.getSize(app)));
    } else {
      dataSizeText.setText("0B");
    }
    File appCache = bookmark.getCacheDir(getContext());
    if (appCache != null && appCache.exists()) {
      cacheSizeText.setText(UrlFileUtils.formatFileSize(FileHelper.getSize(appCache)));
    } else {
      cacheSizeText.setText("0B");
    }
  }

  public void clearCache(View view) {
    DialogHelper.showConfirm(getActivity(), "Clear all cache?", new ClearCacheConsumer(this));
  }

  /**
   * Deletes the cache folder, then the service-worker script and storage caches inside the data
   * folder. Any exception in that second step, such as a null data folder, is printed and skipped,
   * so the sizes are still refreshed and the toast shown.
   */
  private void clearCacheFiles(Boolean confirm) {
    if (confirm) {
      File appCache = bookmark.getCacheDir(getContext());
      if (appCache != null && appCache.exists()) {
        FileHelper.deleteRecursively(appCache);
      }
      try {
        File app = bookmark.getDataDir(getActivity());
        FileHelper.deleteRecursively(new File(app.getAbsolutePath() + "/Default/Service Worker/ScriptCache"));
        FileHelper.deleteRecursively(new File(app.getAbsolutePath() + "/Default/Service Worker/CacheStorage"));
      } catch (Exception e) {
        e.printStackTrace();
      }
      refreshViews();
      Toast.makeText(getContext(), "clear success", Toast.LENGTH_SHORT).show();
    }
  }

  public void clearData(View view) {
    DialogHelper.showConfirm(getActivity(), "Clear all data?", new ClearDataConsumer(this));
  }

  /**
   * Sizes are refreshed only when there was a folder to delete, but the success toast is shown
   * whenever the user confirmed.
   */
  private void clearDataFiles(Boolean confirm) {
    if (confirm) {
      File dataDir = bookmark.getDataDir(getContext());
      if (dataDir != null && dataDir.exists()) {
        FileHelper.deleteRecursively(dataDir);
        refreshViews();
      }
      Toast.makeText(getContext(), "clear success", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (webView == null) return; // onCreate finished early: no bookmark, no views
    webView.destroy();
    webView = null;
  }

  /**
   * The id goes into the "id" extra that onCreate reads.
   */
  public static void open(Context context, long id) {
    Intent intent = ActivityLauncher.createIntent(context, BookmarkSettingsActivity.class);
    intent.putExtra("id", id);

    context.startActivity(intent);
  }

  /**
   * Builds a 256x256 icon and asks the launcher to pin a shortcut that reopens this bookmark; when
   * the launcher does not support pin requests, nothing happens.
   */
  public void addToHome(View view) {
    Icon icon;
    Bitmap icoBitmap = webView.getFavicon();
    // A missing favicon, or one under 32 pixels wide, is replaced by a generated letter icon.
    if (icoBitmap == null || icoBitmap.getWidth() < 32) {
      String[] icoBackground =
          "#00bcd4 #64b5f6 #e91e63 #d32f2f #ff5722 #0d47a1 #607d8b #00b8d4".split(" ");
      String name = webView.getTitle();
      try {
        name = Uri.parse(webView.getUrl()).getHost().split("\\.")[1];
      } catch (Exception e) {
        e.printStackTrace();
      }
      String firstStr = "A";
      if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(name.trim())) {
        // The first letter of that name, upper-cased, becomes the icon text; an empty or blank
        // name leaves "A".
        firstStr = "" + name.toUpperCase().charAt(0);
      }

      int width = 256;
      int height = 256;
      icoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      // The background colour is picked by URL length, e.g. a 20-character URL uses index 20 % 8 =
      // 4, "#ff5722", so the same URL always gets the same colour.
      icoBitmap.eraseColor(Color.parseColor(icoBackground[webView.getUrl().length() % 8]));
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setStrokeWidth(8f);
      paint.setTextSize(120f);
      paint.setColor(Color.WHITE);
      paint.setTextAlign(Paint.Align.CENTER);
      RectF rect = new RectF(0, 0, width, height);
      Paint.FontMetrics metrics = paint.getFontMetrics();
      float top = metrics.top;
      float bottom = metrics.bottom;
      // Shifts down from the vertical centre by half the font's top-to-bottom height minus its
      // descent, so the glyph box rather than the baseline sits in the middle; centre alignment
      // handles the horizontal position.
      float baseLineY = rect.centerY() + ((bottom - top) / 2 - bottom);
      new Canvas(icoBitmap).drawText(firstStr, rect.centerX(), baseLineY, paint);

      icon = Icon.createWithBitmap(icoBitmap);
    } else {
      // scale the favicon to 70% of the icon and centre it on a white square
      Bitmap resultBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
      resultBitmap.eraseColor(Color.WHITE);
      int width = icoBitmap.getWidth();
      Matrix matrix = new Matrix();
      // 256 * 0.7 = 179.2, truncated to 179; a 64-pixel favicon gets a scale of 179 / 64, about
      // 2.8.
      int mRatio = ((int) (256 * 0.7f));
      float scaleFactor = (float) mRatio / width;
      if (scaleFactor == 0) {
        scaleFactor = 1;
      }
      matrix.postScale(scaleFactor, scaleFactor);
      Bitmap icoResizeBitmap =
          Bitmap.createBitmap(icoBitmap, 0, 0, width, width, matrix, false);

      // Centres the scaled image; with a 179-pixel result the offset is (256 - 179) / 2 = 38, used
      // for both x and y.
      int left = (256 - icoResizeBitmap.getWidth()) / 2;

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setDither(true);
      Canvas canvas = new Canvas(resultBitmap);

      canvas.drawBitmap(icoResizeBitmap, left, left, paint);
      canvas.save();
      canvas.restore();

      icon = Icon.createWithBitmap(resultBitmap);
    }

    ShortcutManager shortcutManager =
        (ShortcutManager) getContext().getSystemService(Context.SHORTCUT_SERVICE);
    if (shortcutManager.isRequestPinShortcutSupported()) {
      Intent intent;
      // Normal bookmarks reopen the URL in the main browser; mini-app bookmarks launch the
      // mini-app activity with the bookmark id.
      if (bookmark.miniapp == 0) {
        intent = new Intent(getContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("LaunchParam", LaunchParam.getOpenUrl(bookmark.url, false));
      } else {
        intent = new Intent(getContext(), MiniAppShortcutActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("bookmarkId", bookmark.getId().longValue());
      }
      ShortcutInfo.Builder builder;
      // A random id with the dashes removed, so each request pins a new shortcut instead of
      // updating an earlier one.
      builder =
          new ShortcutInfo.Builder(getContext(),
              UUID.randomUUID().toString().replace("-", ""));
      builder.setShortLabel(bookmark.title);
      builder.setIcon(icon);
      builder.setIntent(intent);
      ShortcutInfo shortcutInfo = builder.build();

      // The result intent is wrapped as an immutable broadcast and handed to the launcher as the
      // callback fired once the user accepts the pin.
      Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(shortcutInfo);

      PendingIntent successCallback = PendingIntent.getBroadcast(getContext(), /* request code */
          0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);

      shortcutManager.requestPinShortcut(shortcutInfo, successCallback.getIntentSender());
    }
  }

  /**
   * Static accessors let the anonymous listeners and other code in this package reach the instance
   * state.
   */
  static Bookmark getBookmark(BookmarkSettingsActivity activity) {
    return activity.bookmark;
  }

  static void refreshFromBookmark(BookmarkSettingsActivity activity) {
    activity.refreshViews();
  }

  /**
   * Runs the deletion once a confirmation answer is known; false does nothing.
   */
  public static void confirmClearCache(BookmarkSettingsActivity activity, Boolean confirm) {
    activity.clearCacheFiles(confirm);
  }

  public static void confirmClearData(BookmarkSettingsActivity activity, Boolean confirm) {
    activity.clearDataFiles(confirm);
  }
}
