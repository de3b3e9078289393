/*
 * Accessibility service that works on events from system packages. On an app's details page in
 * Settings it presses the force-stop button, and in the confirmation dialog that follows it
 * presses OK and then goes back. Every event passes through processKillApplication, which picks
 * the page path or the dialog path by class name or window title. The button labels come from
 * string arrays, so several languages and device variants can match. The static paused flag stops
 * all handling while it is set, and textIndex is shared state that is reset on every event and
 * counted down during the force-stop search.
 */
package tech.renmeto.battery.newclean;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import tech.renmeto.battery.R;

public class SettingAbService extends AccessibilityService {
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2) @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
    // While paused is set, each event is dropped before any work is done.
    if (paused) return;
    processKillApplication(event);
  }

  public void goBack() {
    try {
      // Blocks the calling thread for 500 ms before the global Back action.
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
  }

  private String[] okTexts;
  HashSet okTextSet;
  HashSet dialogButtonIds;

  //  入口函数
  private void processKillApplication(AccessibilityEvent event) {
    Log.d("SettingAbService", "processKillApplication: ");
    String[] texts = getApplicationContext().getResources().getStringArray(R.array.force_stop_string);
    String className = (String) event.getClassName();

    textIndex = texts.length;//用于 从最后一个元素往前 循环遍历
    //确认杀后台
    if (event.getSource() != null) {
      String packageName = (String) event.getPackageName();
      // Only events whose package name contains com.android. go on.
      if (!packageName.contains("com.android.")) {
        return;
      }
      String titleObject = "";
      try {
        if (event.getText().size() > 0) {
          // The first event text is taken as the window title and matched when the class name is
          // not; a failure here leaves it empty.
          titleObject = (String) event.getText().get(0);
        }
      } catch (Exception e) {

      }
      Log.d("SettingAbService", "processKillApplication: +className" + className);
      try {
        // android  AppInfo
        if ("com.android.settings.applications.InstalledAppDetailsTop".equals(className) ||
            "com.android.settings.SubSettings".equals(className) ||
            "com.oppo.manageapplication.InstalledAppDetails".equals(className) ||
            "App info".equals(titleObject) ||
            "应用信息".equals(titleObject) ||
            "应用程序信息".equals(titleObject)) {
          // 执行 页面的内部点击，强制停止
          clickForceStopButtons(event, texts, null,titleObject);
        } else if ("android.app.AlertDialog".equals(className) ||
            "com.htc.widget.HtcAlertDialog".equals(className) ||
            "com.htc.lib1.cc.widget.HtcAlertDialog".equals(className)||
            "com.yulong.android.view.dialog.AlertDialog".equals(className)) { // 点击 确定按钮
          // Dialog path: confirm first, then press Back.
          clickOkButton(event.getSource());
          goBack();
        }
      } catch (Exception e) {
        // An exception in either path still ends with a Back press.
        goBack();
      }
      Log.d("SettingAbService", "processKillApplication: className" + className + "getPackageName" + packageName);
    } else {
      return;
    }
  }

  // 点击 结束运行按钮
  private void clickForceStopButtons(AccessibilityEvent event, String[] texts, List<AccessibilityNodeInfo> nodeList, String titleObject) {
    Log.d("SettingAbService", "processKillApplication: titleObject" + titleObject);
    // This first pass over the source's direct children only logs their texts.
    int count = event.getSource().getChildCount();
    for (int i = 0; i < count; i++) {
      AccessibilityNodeInfo info = event.getSource().getChild(i);
      try {
        if (info.getText() != null) {
          Log.d("SettingAbService", "processKillApplication: " + info.getText());
        }
      } catch (Exception e) {

      }
    }

    // 扫描界面 找到结束运行的按钮
    while (true) {
      // Tries the labels from last to first until one of them finds nodes: with three labels it
      // searches texts[2], then texts[1], then texts[0], and stops with nothing clicked if all of
      // them miss. The caller passes null, so the search always runs.
      if (nodeList == null || nodeList.size() == 0) {
        if (textIndex != 0) {
          nodeList = event.getSource().findAccessibilityNodeInfosByText(texts[textIndex - 1]);
          if (nodeList == null || nodeList.isEmpty()) {
            textIndex--;
            continue;
          }
        } else {
          break;
        }
      }

      for (int i = 0; i < nodeList.size(); i++) {
        AccessibilityNodeInfo info = nodeList.get(i);
        CharSequence clsName = info.getClassName();
        // Every enabled Button among the matches is clicked, not just the first; other views
        // carrying the same label are skipped.
        if (clsName.equals("android.widget.Button") && info.isEnabled()) {
          info.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
      }

      // One pass over a found list is enough, so the loop ends after clicking.
      break;
    }
  }

// 扫描界面找到 确定按钮
  private boolean clickOkButton(AccessibilityNodeInfo source) {
    boolean result = false;
    // The labels and both sets are rebuilt on every call, the labels from the dialog_ok array.
    okTexts = getApplicationContext().getResources().getStringArray(R.array.dialog_ok);
    dialogButtonIds = new HashSet();
    dialogButtonIds.add("android:id/button1");
    List<AccessibilityNodeInfo> foundNodes = new ArrayList();
    Log.d("SettingAbService", "handleOk: localList" + foundNodes.size());
    okTextSet = new HashSet();
    for (int i = 0; i < okTexts.length; i++) {
      okTextSet.add(okTexts[i]);
    }
    // foundNodes is still empty here, so the search always runs; it keeps the matches of the first
    // label, in HashSet order, that finds any node.
    if (foundNodes.size() <= 0) {
      for (Object object : okTextSet) {
        String text = (String) object;
        List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByText(text);
        if (list != null && list.size() > 0) {
          foundNodes.addAll(list);
          break;
        }
      }
    }

    if (foundNodes.size() > 0) {
      Iterator<AccessibilityNodeInfo> it = foundNodes.iterator();
      while (it.hasNext()) {
        AccessibilityNodeInfo node = it.next();
        String text = node.getText().toString();
        // The text search also matches partial text, so the node's exact label is checked again,
        // together with clickable and enabled, before clicking.
        if (okTextSet.contains(text) && node.isClickable() && node.isEnabled()) {
          node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
          result = true;
        }
        // Each found node is recycled after the check, whether it was clicked or not.
        node.recycle();
      }
    }
    return result;
  }

  /**
   * Number of force-stop labels still to try, counted down from the back of the array.
   */
  private int textIndex = 0;



  @Override public void onInterrupt() {
  }

  @Override protected void onServiceConnected() {
    //配置AccessibilityServiceInfo对象
    Log.d("SettingAbService", "onServiceConnected: ");
    // Listens to every event type but, through packageNames, only from the Settings package; a
    // notificationTimeout of 100 ms limits how often events of one type are delivered.
    AccessibilityServiceInfo config = new AccessibilityServiceInfo();
    //设置事件类型
    config.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
    // 设置服务反馈类型
    config.feedbackType =
        AccessibilityServiceInfo.FEEDBACK_GENERIC;

        // 设置响应服务的包名
    config.packageNames = new String[] { "com.android.settings" };
    // 设置超时时间
    config.notificationTimeout = 100;
    // 注册服务
    setServiceInfo(config);
    super.onServiceConnected();
  }

  /**
   * Static, so it applies to the service regardless of instance; when true, onAccessibilityEvent
   * returns at once.
   */
  public static boolean paused = false;
}
