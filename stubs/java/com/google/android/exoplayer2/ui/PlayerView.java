// Stand-in (stubs/) for ExoPlayer 2's PlayerView: a SurfaceView for the video and a MediaController as controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final MediaController controller;
    private SimpleExoPlayer player;
    private SurfaceHolder surfaceHolder;
    private boolean controllerAutoShow = true;

    private final Player.EventListener autoShowListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (controllerAutoShow && (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED)) {
                showController();
            }
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
        controller = new MediaController(context);
        controller.setAnchorView(this);
    }

    /**
     * Unlike ExoPlayer's PlayerView, a player set earlier is not detached here and keeps its
     * auto-show listener.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        controller.setMediaPlayer(player);
        if (player != null) {
            player.addListener(autoShowListener);
            if (surfaceHolder != null) {
                player.setVideoSurfaceHolder(surfaceHolder);
            }
        }
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    /** Shows the controller; it needs a player, and a window to show over. */
    public void showController() {
        if (player != null && isAttachedToWindow()) {
            controller.show();
        }
    }

    /**
     * Here this hides the controller, whereas ExoPlayer's PlayerView.onPause only pauses a
     * GLSurfaceView-based video surface.
     */
    public void onPause() {
        controller.hide();
    }
}
