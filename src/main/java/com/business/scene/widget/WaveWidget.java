/*
 * Draws a scrolling water wave whose surface height follows the battery level. On the first size
 * change it builds a row of points a quarter wavelength apart. Each draw rereads the level, shifts
 * the points right at most once per 25 ms, traces a closed path through them and fills everything
 * below. The points jump back after one wavelength so the motion loops.
 */
package com.business.scene.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.business.scene.scenes.lock.lock.BatteryLevelManager;
import com.business.scene.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WaveWidget extends WidgetBase {
	private float waterLevel;

	private float scrollOffset;
	private float waveOffset;
	
	private boolean initialized = false;
	private List<Point> wavePoints;
	private int width = -1, height = -1;
	private float amplitude = 0;
	private float waveLength = 0;
	private float speed = 0;
	private float startX = 0;
	private boolean isSmall = false;
	private long lastUpdate = 0;
	private Paint paint;
	private Path path;
	
	/**
	 * Static and shared by every instance; while it is -1, setLevel yields a negative y.
	 */
	private static float totalHeight = -1;
	
	private int waveColor = Color.parseColor("#aa55c9f8");
	
	public WaveWidget(AnimScene scene, boolean small) {
		super(scene);
		isSmall = small;
	}
	
	@Override
	protected void onSizeChanged(int w, int h) {
		initWaves();
	}
	
	private void initWaves(){
		// After the first pass, later size changes leave width, height and points as first
		// computed.
		if(!initialized){
			height = getHeight();
			width = getWidth();
			// Must run before setLevel, which scales this height.
			if(totalHeight<0) setTotalHeight(height);
			int level = BatteryLevelManager.getInstance(scene.getContext()).getBatteryLevel();
			setLevel(level);
			
			amplitude = 20*DensityUtil.density;
			waveLength = width*1.5f;
			
			wavePoints = new ArrayList<Point>();
			
			int length = 0;
			if(isSmall){
				// Example with width 400: waveLength is 600, so the small wave has 9 points from
				// -660 to 540 and the large one 11 points from -900 to 600.
				startX = -waveLength*1.1f;
				length = 5;
			}else{
				startX = -waveLength*1.5f;
				length = 7;
			}
			
			waveOffset = startX;
			
			int pointCount = length+4;
			for(int i=0; i<pointCount; i++){
				float offset = i*waveLength/4;
				float px = startX+offset;
				float py = 0;
				// Even points lie on the water line; odd points, one amplitude below or above it,
				// serve as quadTo control points.
				switch (i%4) {
				case 0:
					py = waterLevel;
					break;
				case 1:
					py = waterLevel+amplitude;
					break;
				case 2:
					py = waterLevel;
					break;
				case 3:
					py = waterLevel-amplitude;
					break;
				}
				wavePoints.add(new Point((int)px, (int)py));
			}
			
			// One wavelength takes 60 updates, so a loop lasts at least 1.5 s at 25 ms each.
			speed = waveLength/60;
			
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(waveColor);
			
			path = new Path();
			
			initialized = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas, int mX, int mY, long mNow,
			long mElapsedDelta) {
		if(!initialized) return;
		
		int level = BatteryLevelManager.getInstance(scene.getContext()).getBatteryLevel();
		setLevel(level);
		
		updateWaves();
		
		path.reset();
		
		boolean ok = false;
		int begin = 0;
		int i = 0;
		// Steps over on-curve points: the path starts at the first segment spanning x = 0 and ends
		// at the first point at or past the right edge.
		for(; i<wavePoints.size()-2; i+=2){
			if(!ok && wavePoints.get(i).x<=0 && wavePoints.get(i+2).x>=0){
				path.moveTo(wavePoints.get(i).x, wavePoints.get(i).y);
				ok = true;
				begin = i;
			}else if(wavePoints.get(i).x>=width){
				break;
			}
			
			if(ok){
				path.quadTo(wavePoints.get(i+1).x, wavePoints.get(i+1).y, wavePoints.get(i+2).x, wavePoints.get(i+2).y);
			}
		}
		// Closes the shape along waterLevel + amplitude, the lowest wave y, where the fill
		// rectangle begins.
		path.lineTo(wavePoints.get(i).x, (int)(waterLevel+amplitude));
		path.lineTo(wavePoints.get(begin).x, (int)(waterLevel+amplitude));
		path.close();
		
		if(level>20){
			paint.setColor(waveColor);
		}else{
			paint.setColor(waveColor);
		}
		
		// 画上边
		canvas.drawPath(path, paint);
		
        canvas.drawRect(0, (int)(waterLevel+amplitude), width, height, paint);
	}
	
	private void updateWaves(){
		long now = System.currentTimeMillis();
		// advance at most once every 25 ms
		if(lastUpdate!=0 && now-lastUpdate<25){
			return;
		}
		
		scrollOffset += speed;
		waveOffset += speed;
		for(int i=0; i<wavePoints.size(); i++){
			float x = wavePoints.get(i).x+speed;
			float y = wavePoints.get(i).y;
			

			switch (i%4) {
			case 0:
				y = (int)waterLevel;
				break;
			case 1:
				y = waterLevel+amplitude;
				break;
			case 2:
				y = (int)waterLevel;
				break;
			case 3:
				y = waterLevel-amplitude;
				break;
			}
			
			wavePoints.get(i).set((int)x, (int)y);
		}
		
		// after a full wavelength, move the points back to their start positions
		if(scrollOffset>=waveLength){
			scrollOffset = 0;
			waveOffset = startX;
			for(int i=0; i<wavePoints.size(); i++){
				float waveX = i*waveLength/4 + startX;
				wavePoints.get(i).x = (int)waveX;
			}
		}
		
		lastUpdate = System.currentTimeMillis();
	}
	
	public float getWaveTop(){
		return waterLevel+amplitude;
	}
	
	public void setLevel(int level){
		// Example: totalHeight 800 and level 75 give a water line at y = 200; level 100 puts it at
		// 0.
		waterLevel = ((100 - level)*totalHeight/100);
	}
	
	public static void setTotalHeight(int height){
        // Out-of-range heights are ignored, keeping the previous value.
        if(height>=0 && height<=DensityUtil.getScreenHeight()){
            totalHeight = height;
        }
    }
}
