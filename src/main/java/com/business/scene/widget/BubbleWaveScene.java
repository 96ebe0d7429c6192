/*
 * Runs a scene of two wave widgets and a stream of bubbles: three bubbles are made up front, and
 * before each draw finished bubbles are dropped and one is added once 500 ms have passed since the
 * last. Every bubble gets the small wave and the shared Random.
 */
package com.business.scene.widget;

import android.graphics.Canvas;

import com.business.scene.bean.Bubble;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubbleWaveScene extends SceneCallbackBase {
	private WaveWidget smallWave = null;
	private WaveWidget largeWave = null;
	private List<Bubble> bubbles = null; 
	
	private int bubbleCount = 3;
	private Random random = null;
	
	private long lastSpawn;
	private boolean spawning = true;

	public BubbleWaveScene(AnimScene scene) {
		super(scene);
		
		lastSpawn = System.currentTimeMillis();
		
		random = new Random();
		
		largeWave = new WaveWidget(scene, false);
		smallWave = new WaveWidget(scene, true);
		addWidget(largeWave);
		addWidget(smallWave);
		
		bubbles = new ArrayList<Bubble>();
		for(int i=0; i<bubbleCount; i++){
			Bubble bubble = new Bubble(scene, smallWave, random);
			bubbles.add(bubble);
			addWidget(bubble);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas, int mX, int mY, long mNow,long mElapsedDelta) {
		// Pruning and spawning come before super draws the widgets, so a finished bubble is not
		// drawn this frame.
		updateBubbles();
		super.onDraw(canvas, mX, mY, mNow, mElapsedDelta);
	}
	
	private void updateBubbles(){
		// Walking backwards keeps indexes valid while items are removed.
		for(int i = bubbles.size()-1; i>=0; i--){
			if(bubbles.get(i).isFinished()){
				removeWidget(bubbles.get(i));
				bubbles.remove(i);
			}
		}
		
		long now = System.currentTimeMillis();
		
		if(spawning){
			if(now-lastSpawn>=0.5*1000){
				Bubble bubble = new Bubble(scene, smallWave, random);
				bubbles.add(bubble);
				addWidget(bubble);
				lastSpawn = now;
			}
		
			
		}
	}
}
