/*
 * Shows one promotion as a system-alert window with icon, title and body, which slides up over one
 * second and later closes itself unless the user acts first. The constructor sets the window type
 * and layout, and onCreate binds the views and builds both animations. The first onPreDraw starts
 * the show animation, whose end starts a Timer; the timer thread lowers countdown and posts
 * message 2 to a Handler on the creating thread, where onTick closes the dialog at zero. close
 * runs once, guarded by dismissing: it stops the timer and plays the hide animation. The end of
 * that animation dismisses the dialog and opens the URL only if the content was tapped.
 */
package com.spark.mobile.promote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import com.spark.mobile.res.ResourceIds;

public class PromoteDialog extends Dialog implements ViewTreeObserver.OnPreDrawListener
{

    private View contentFrame;
    private PromoteItem promoteItem;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Set by close and read when the hide animation ends, to decide whether to open the promotion
     * URL.
     */
    private boolean clickedConfirm = false;
    private Animation.AnimationListener hideListener = new Animation.AnimationListener()
    {

        public void onAnimationStart(Animation animation)
        {
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        // The URL opens only after the slide-out has finished, so a tap on the content still plays
        // the whole hide animation first.
        public void onAnimationEnd(Animation animation)
        {
            contentFrame.setVisibility(View.GONE);
            PromoteDialog.this.dismiss();
            if (clickedConfirm)
            {
                PromoteManager.openUrl(getContext(), promoteItem.url);
            }
        }
    };
    private Animation.AnimationListener showListener = new Animation.AnimationListener()
    {

        public void onAnimationStart(Animation animation)
        {
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationEnd(Animation animation)
        {
            startCountdown();
        }
    };
    private boolean dismissing = false;
    private boolean drawn = false;
    private Timer timer = null;
    private int countdown;

    /**
     * The Handler is created without a Looper argument, so it binds to the thread that builds the
     * dialog. Ticks from the Timer thread are routed through it so that onTick, and with it close
     * and the view animation, run on that thread.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    onTick();
                    break;
                default:
                    break;
            }
        }
    };
    TimerTask timerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            // Runs on the Timer thread once a second. Starting at 6, the first six runs lower
            // countdown to 5, 4, 3, 2, 1 and 0, and each run posts a tick. The tick sent with 0
            // makes onTick close the dialog about six seconds after the show animation ends; a run
            // that finds 0 cancels the timer.
            if (countdown <= 0 && timer != null)
            {
                stopCountdown();
            } else
            {
                countdown--;
                handler.sendEmptyMessage(2);
            }
        }

    };

    public PromoteDialog(Context context, PromoteItem item)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // TYPE_SYSTEM_ALERT lets the window appear without an owning activity, which requires the
        // system-alert-window permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(ResourceIds.LayoutIds.text_dialog);
        if (context == null || item == null)
        {
            dismiss();
        } else
        {
            // With cancel disabled the back key does nothing, so the dialog closes only through
            // the close button, a tap on the content, or the countdown.
            setCancelable(false);
            promoteItem = item;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        contentFrame = findViewById(ResourceIds.ViewIds.content_frame);
        ImageView image = (ImageView) findViewById(ResourceIds.ViewIds.icon);
        image.setImageBitmap(promoteItem.icon);
        // The show animation waits for the first pre-draw, so that the content frame has been laid
        // out before an animation measured relative to its own height begins.
        image.getViewTreeObserver().addOnPreDrawListener(this);
        ((ImageButton) findViewById(ResourceIds.ViewIds.close_btn)).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                close(false);
            }
        });
        ((TextView) findViewById(ResourceIds.ViewIds.title)).setText(promoteItem.title);
        ((TextView) findViewById(ResourceIds.ViewIds.body)).setText(promoteItem.body);
        contentFrame.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                close(true);
            }
        });

        // Y goes from 1, one full own height below, to 0, so the frame slides up into place over
        // 1000 ms. The hide animation runs the reverse in 500 ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(1000);
        showAnimation.setAnimationListener(showListener);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1);
        hideAnimation.setAnimationListener(hideListener);
        hideAnimation.setDuration(500);
    }

    /**
     * The dismissing flag turns repeated taps or a late tick into no-ops, so the URL opens at most
     * once. If onCreate has not yet set up the frame or the animation, the dialog is dismissed
     * directly and no URL is opened.
     */
    private void close(boolean shouldOpenUrl)
    {
        if (!dismissing)
        {
            dismissing = true;
            clickedConfirm = shouldOpenUrl;
            stopCountdown();
            if (contentFrame != null && hideAnimation != null)
            {
                contentFrame.startAnimation(hideAnimation);
            } else
            {
                dismiss();
            }
        }
    }

    private void startShowAnimation()
    {
        if (contentFrame == null || showAnimation == null)
        {
            dismiss();
        } else
        {
            try
            {
                contentFrame.startAnimation(showAnimation);
            } catch (Exception e)
            {
                e.printStackTrace();
                dismiss();
            }
        }
    }

    @Override
    public boolean onPreDraw()
    {
        // onPreDraw runs before every frame; the drawn flag limits the show animation to the first
        // one, and returning true lets every frame draw.
        if (!drawn)
        {
            drawn = true;
            startShowAnimation();
        }
        return true;
    }

    /**
     * Counts six ticks, with a 1000 ms delay before the first and a 1000 ms period after that.
     */
    private void startCountdown()
    {
        if (timer == null)
        {
            timer = new Timer();
        }
        countdown = 6;
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Synchronized because it is called both from timerTask on the timer thread and from close;
     * setting timer to null makes later calls no-ops.
     */
    private synchronized void stopCountdown()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only zero triggers anything; earlier ticks change nothing on screen.
     */
    private void onTick()
    {
        if (countdown <= 0)
            close(false);
    }

}
