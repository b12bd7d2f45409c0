package com.sellano.android.racingjunk.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

/**
 * Drawing loop of RjSurfaceView: while the flag is set it locks the surface canvas, has the view
 * draw the photo and its design, and posts the canvas.
 */
public class DrawerThread extends Thread {

	private final SurfaceHolder holder;
	private final RjSurfaceView view;
	private volatile boolean running = false;

	public DrawerThread(SurfaceHolder holder, RjSurfaceView view) {
		this.holder = holder;
		this.view = view;
	}

	/**
	 * Clearing the flag ends the loop after the frame being drawn.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					synchronized (holder) {
						// the previous frame is cleared, since the photo may not fill the surface
						canvas.drawColor(Color.BLACK);
						view.onDraw(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
