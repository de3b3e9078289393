/*
 * Dialog that asks for a star rating, with like and dislike buttons. On create it preselects five
 * stars and starts a handler-driven fill that lights one star every 100 ms. After the fill it
 * pulses a copy of the fifth star and then the like button. Tapping a star sets rating and redraws
 * the stars. The like button sends five-star raters to the Play Store and everyone else to an
 * email form, while dislike always goes to email. Every dismiss logs the rating, records that the
 * dialog was shown and drops any pending handler messages.
 */
package tech.renmeto.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import tech.renmeto.battery.util.DeviceInfo;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;

public class RateUsDialog extends Dialog implements View.OnClickListener {

  private TextView likeButton;
  private TextView dislikeButton;
  /**
   * stars[i] is star i+1. rating holds the index of the highest selected star, 0..4, and -1 means
   * no star is chosen.
   */
  private ImageView[] stars = new ImageView[5];
  /**
   * Shown in place of stars[4] only while the fifth-star pulse runs.
   */
  private ImageView starFiveClone;
  private Context context;
  /**
   * Index of the next star the fill lights. It is never reset, so a fill started after the first
   * one has finished goes straight to the pulse.
   */
  private int animatedStarCount = 0;

  private int rating;

  public RateUsDialog(Context context) {
    super(context, R.style.ShareDialog);
    this.context = context;
  }

  private static final String TAG = "RateUsDialog";
  /**
   * Each message 2 lights stars[animatedStarCount] and sends the next message 100 ms later. The
   * sixth message swaps in the copy and starts the pulse. Example: the first message comes at 300
   * ms and lights star 1, stars 2–5 light at 400, 500, 600 and 700 ms, and the pulse starts at 800
   * ms.
   */
  private Handler starHandler = new Handler(new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {
      if (msg.what == 2) {
        if (animatedStarCount <= 4) {
          stars[animatedStarCount].setImageResource(R.drawable.rate_star_selected);
          animatedStarCount++;
          starHandler.sendEmptyMessageDelayed(2, 100);
        } else {
          stars[4].setVisibility(View.INVISIBLE);
          starFiveClone.setVisibility(View.VISIBLE);
          animateFinalStar();
        }
      }

      return true;
    }
  });

  private void animateFinalStar() {
    // Scale goes 1→1.3→1→1.2→1→1.1→1 over 1200 ms: a bounce whose peaks shrink each time and that
    // ends at normal size.
    ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(starFiveClone,
        PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.3f, 1, 1.2f, 1, 1.1f, 1),
        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.3f, 1, 1.2f, 1, 1.1f, 1));
    oa.setDuration(1200);
    oa.addListener(new AnimatorListenerAdapter() {
      // Shows the real star again before the like button's pulse, so the sequence is fill, star
      // pulse, then button pulse.
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        stars[4].setVisibility(View.VISIBLE);
        starFiveClone.setVisibility(View.INVISIBLE);

        animateLikeButton();
      }
    });
    oa.setStartDelay(0);
    oa.start();
  }

  private void animateLikeButton() {
    // Same shrinking bounce with smaller peaks of 8%, 6% and 4%.
    ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(likeButton,
        PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.08f, 1, 1.06f, 1, 1.04f, 1),
        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.08f, 1, 1.06f, 1, 1.04f, 1));
    oa.setDuration(1200);
    oa.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
      }
    });
    oa.setStartDelay(0);
    oa.start();
  }

  private void startStarAnimation() {
    // The first message arrives after 300 ms, and the handler spaces the rest 100 ms apart.
    starHandler.sendEmptyMessageDelayed(2, 300);
  }

  private void logRating() {
    AppEventsLogger logger;
    String logKey;
    // Each case sends the same event name to EventTracker and to an app-events logger on the
    // application context. -1 is logged as closed without a choice, and any value outside -1..4
    // logs nothing.
    switch (rating) {
      case -1:
        EventTracker.logEvent("rate_category", "rate_category_null_close_dialog");
        logger =
            AppEventsLogger.newLogger(getContext().getApplicationContext());
        logKey = "rate_category_null_close_dialog";
        break;
      case 0:
        EventTracker.logEvent("rate_category", "rate_category_star_one");
        logger =
            AppEventsLogger.newLogger(getContext().getApplicationContext());
        logKey = "rate_category_star_one";
        break;
      case 1:
        EventTracker.logEvent("rate_category", "rate_category_star_two");
        logger =
            AppEventsLogger.newLogger(getContext().getApplicationContext());
        logKey = "rate_category_star_two";
        break;
      case 2:
        EventTracker.logEvent("rate_category", "rate_category_star_three");
        logger =
            AppEventsLogger.newLogger(getContext().getApplicationContext());
        logKey = "rate_category_star_three";
        break;
      case 3:
        EventTracker.logEvent("rate_category", "rate_category_star_four");
        logger =
            AppEventsLogger.newLogger(getContext().getApplicationContext());
        logKey = "rate_category_star_four";
        break;
      case 4:
        EventTracker.logEvent("rate_category", "rate_category_star_five");
        logger =
            AppEventsLogger.newLogger(getContext().getApplicationContext());
        logKey = "rate_category_star_five";
        break;
      default:
        return;
    }

    logger.logEvent(logKey);
  }

  /**
   * Star i is selected when i <= rating, so rating 2 lights the first three stars.
   */
  private void updateStars() {
    // A tap ends a fill still running, which would otherwise light the stars past the tapped one.
    starHandler.removeMessages(2);
    // With no rating the star images are left unchanged.
    if (rating == -1) {
      likeButton.setBackgroundResource(R.drawable.rate_like_btn_bg);
    } else {
      likeButton.setBackgroundResource(R.drawable.rate_like_btn_bg);
      for (int i = 0; i < 5; i++) {
        stars[i].setImageResource(i <= rating ? R.drawable.rate_star_selected : R.drawable.rate_star_unselected);
      }
    }

  }

  /**
   * Opens a mail app with a subject built from the feedback_email_title format string, filled with
   * the package name, app version and Android version in that order. If this throws, for example
   * because no app handles mailto, the exception is caught and nothing happens.
   */
  private void sendFeedbackEmail() {
    try {
      Uri uri = Uri.parse("mailto:" + "feedback@mail.example");
      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

      String packageName = DeviceInfo.getPackageName(FacebookSdk.getApplicationContext());
      String version = DeviceInfo.getVersion();
      String androidVersion = DeviceInfo.getAndroidVersion();
      intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getContext().getResources().getString(R.string.feedback_email_title),
          packageName, version, androidVersion));
      getContext().startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * First targets the Play Store app by its package. If starting it throws, it retries the same
   * URL with no target package, so any app that handles it, such as a browser, can open it.
   * FLAG_ACTIVITY_NEW_TASK lets context start the activity even if it is not an Activity context.
   */
  private void openPlayStore() {

    try {
      String pushUrl = "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setPackage("com.android.vending");
      context.startActivity(intent);
    } catch (Exception e) {
      Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
      Intent it = new Intent(Intent.ACTION_VIEW);
      it.setData(uri);
      it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        context.startActivity(it);
      } catch (Exception e1) {
      }
    }

  }

  /**
   * Every dismiss ends here: close, like with a rating, dislike, or a dismiss from outside. Each
   * one logs the rating and stores the shown flag. Clearing all handler messages stops a running
   * fill from changing views after the dialog has closed.
   */
  @Override public void dismiss() {
    super.dismiss();
    logRating();
    PrefsUtil.setRateDialogShown(getContext(), true);
    if (starHandler != null) {
      starHandler.removeCallbacksAndMessages(null);
    }
  }

  @Override public void onClick(View v) {
    // Any click hides the pulsing copy; stars[4] becomes visible again when the pulse animation
    // ends.
    starFiveClone.setVisibility(View.GONE);
    switch (v.getId()) {
      case R.id.like_it:
        // Five stars opens the store, no rating replays the fill and keeps the dialog open, and
        // any other rating opens the email form. Every path except the replay then breaks out to
        // dismiss.
        if (rating == 4) {
          openPlayStore();
        } else if (rating == -1) {
          startStarAnimation();
          return;
        } else {
          sendFeedbackEmail();
        }
        break;
      case R.id.dislike:
        sendFeedbackEmail();
        break;
      // Closing has no action of its own and goes straight to the dismiss below.
      case R.id.close_dialog:
        break;
      case R.id.star_one:
        // Star taps change rating and return without dismissing. Tapping the star that is already
        // the rating does nothing.
        if (rating != 0) {
          rating = 0;
        } else {
          return;
        }
        updateStars();
        return;
      case R.id.star_two:

        if (rating != 1) {
          rating = 1;
        } else {
          return;
        }
        updateStars();
        return;
      case R.id.star_three:
        if (rating != 2) {
          rating = 2;
        } else {
          return;
        }
        updateStars();
        return;
      case R.id.star_four:
        if (rating != 3) {
          rating = 3;
        } else {
          return;
        }
        updateStars();
        return;
      case R.id.star_five:
        if (rating == 4) {
          return;
        } else {
          rating = 4;
        }
        updateStars();
        return;
      default:
        return;
    }

    // Reached only from like with a rating set, from dislike and from close.
    dismiss();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rate_us_dialog_layout_new);

    findViewById(R.id.like_it).setOnClickListener(this);
    findViewById(R.id.dislike).setOnClickListener(this);
    findViewById(R.id.close_dialog).setOnClickListener(this);
    likeButton = ((TextView) findViewById(R.id.like_it));
    dislikeButton = ((TextView) findViewById(R.id.dislike));
    dislikeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    stars[0] = (ImageView) findViewById(R.id.star_one);
    stars[1] = (ImageView) findViewById(R.id.star_two);
    stars[2] = (ImageView) findViewById(R.id.star_three);
    stars[3] = (ImageView) findViewById(R.id.star_four);
    stars[4] = (ImageView) findViewById(R.id.star_five);
    starFiveClone = (ImageView) findViewById(R.id.star_five_clone);

    findViewById(R.id.star_one).setOnClickListener(this);
    findViewById(R.id.star_two).setOnClickListener(this);
    findViewById(R.id.star_three).setOnClickListener(this);
    findViewById(R.id.star_four).setOnClickListener(this);
    findViewById(R.id.star_five).setOnClickListener(this);

    // The dialog opens with five stars selected, which matches the fill that lights all five.
    rating = 4;
    startStarAnimation();
  }
}
