/*
 * Paints a static decorative backdrop onto the surface once, when the surface is created.
 * surfaceCreated measures the frame, fills the grid and random-pick fields, then calls drawFrame.
 * drawFrame locks the canvas and fills it with backgroundColor. It then lays seven glyph layers
 * through drawTiles and finishes with concentric fading rings before posting the canvas. Each
 * layer takes its color from lightenColor applied to the previous layer's color, so layers
 * brighten in draw order while their tiles grow from an eighth to half the frame width.
 */
package com.talmelio.bongcrossword.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.res.ids.IntegerRes;
import bangla.text.AvatarGenerator;

import java.util.Random;

/**
 * A surface view that draws a decorative background of tiled glyphs and circles.
 */
public class BongSurfaceView extends SurfaceView {

	private SurfaceHolder holder;
	
	private float cellSize;
	private int screenWidth;
	private int screenHeight;
	private int rowCount;
	private int columnCount;
	private int offsetRange;
	private int backgroundColor;
	
	private float scrollOffset = 0.0f;
	private int touchCount = 0;
	private int flipCount = 0;
	
    private Paint paint = new Paint();
    private Handler handler = new Handler();

    private Random random = new Random();
    private int wordIndex;
    private int startIndex;
    private int span;

    /**
     * -1 is 0xFFFFFFFF as an int, which as a color is opaque white.
     */
    int textCellBackground = -1;

    public BongSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }
    
    public int getScreenW(){
    	return screenWidth;
    }

    public void setTextCellBackground(int color){
    	textCellBackground = color;
    }

    /**
     * Filled from a string-array resource in initSurface; drawFrame always uses index 2 for its
     * last layer, so the array needs at least three entries.
     */
    String[] glyphs = new String[]{};
    
    private void initSurface(){    	
    	glyphs = getResources().getStringArray(IntegerRes.glyphs);
        backgroundColor = 0xFF161616;		// color of surface background.. 
    	holder = getHolder();
    	holder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				
		        screenWidth = holder.getSurfaceFrame().width();
		        screenHeight = holder.getSurfaceFrame().height();
		        // Example: an 800 by 1250 frame gives cellSize 100, rowCount 12, columnCount 14
		        // and offsetRange 8.
		        cellSize = screenWidth / 8f;
		        rowCount = (int) (screenHeight / cellSize);
		        
		        columnCount = 2 + rowCount;		// two extra rows
		        // random.nextInt needs a positive bound, so six columns or fewer (a frame under five
		        // eighths as tall as wide) use 6.
		        offsetRange = (columnCount <= 6) ? 6 : (columnCount - 6);
		        wordIndex = random.nextInt(5);
		    	startIndex = random.nextInt(offsetRange);
		    	// startIndex ends up between 3 and offsetRange - 1, with draws of 2 or lower moved
		    	// to 3; span is wordIndex but at least 2, so 2, 2, 2, 3 or 4.
		    	startIndex = (startIndex <= (2)) ? 3 : startIndex;
		    	span = (wordIndex > 1) ? wordIndex : 2;
		    	
		    	// Drawing happens only here, since surfaceChanged is empty, so a resized surface
		    	// is not repainted.
		    	drawFrame();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			}
		});
	}

	/**
	 * Raises each channel of the given color by 5, capped at 100.
	 */
	public int lightenColor(int c){
		int r = Color.red(c);
    	int g = Color.green(c);
    	int b = Color.blue(c);
    	
    	int inc = 5;
    	int x = 100;
    	// Example: starting from black, the seven calls in drawFrame give channels of 5, 10 and so
    	// on up to 35.
    	r = (r < x) ? (r + inc) : x;
    	g = (g < x) ? (g + inc) : x;
    	b = (b < x) ? (b + inc) : x;
    	
    	return Color.rgb(r, g, b);
	}
	
	private void drawTiles(Canvas canvas, int width, float tileWidth, int cellRows, float startX, float startY, Bitmap bitmap){
		// The update clause resets startX to 0, so only the first row begins at the caller's
		// random offset. Columns step by bitmap width and rows by tileWidth.
		for(int row = 0; row < cellRows; row++, startY += tileWidth, startX = 0) {
			for(; startX < width; startX += bitmap.getWidth()){
				
				// Each bitmap is centred in a tileWidth square whose corner is nudged by one
				// pixel.
				canvas.drawBitmap(bitmap, (startX+1) + (tileWidth - bitmap.getWidth())/2, 
						(startY+1) + (tileWidth - bitmap.getHeight())/2, null);
			}
		}
	}

	
	protected void drawFrame(){
		
		// If lockCanvas returns null, the holder is fetched again and locking is tried once more.
		Canvas canvas = holder.lockCanvas();
		if(canvas == null) {
			holder = getHolder();
			canvas = holder.lockCanvas();
		}
    	
    	final int width = holder.getSurfaceFrame().width();
        final int height = holder.getSurfaceFrame().height();
        
    	// With width 800 and height 1250: tileWidth 80, cellRows 15, cellCols 17, and top is (1250
    	// - 1200) / 2 = 25.
    	final float tileWidth = width / 10f;
    	final int cellRows = (int) (height / tileWidth);
    	final int cellCols = 2 + cellRows;
    	
    	float top = (height - cellRows * tileWidth)/2f;		// vertical margin left by the whole cells
    	
    	canvas.drawColor(backgroundColor);
    	
        final int offset = (cellCols <= 6) ? 6 : (cellCols - 6);
    	
    	int wordI = random.nextInt(offset);
    	int saxar = random.nextInt(4);
    	
    	int color = Color.BLACK;
    	float size = 8;
    	// Runs for size 8 down to 2, seven layers, each with tiles width / size wide.
    	while(size > 1){
    		
    		final float tileWidth2 = width / size;
    		
    		color = lightenColor(color);		// lighten the color for each tile
    		
    		// The cast binds before the division, so a 100-pixel tile gives 50 + 20 = 70.
    		int textSize = (int) tileWidth2/2 + (int) tileWidth2/5;
    		
    		// After the flip, even draws give 1 and odd draws give -1, so renderTile's last
    		// argument ranges over -9 to 9.
    		int sign = (random.nextInt(10) % 2 == 0) ? -1 : 1;
    		sign *= -1;
    		
    		String c = (size == 2) ? glyphs[2] : glyphs[random.nextInt(glyphs.length - 1)];
    		
    		Bitmap bitmap = AvatarGenerator.renderTile(c, getContext(), textSize, 20, 20, color, random.nextInt(10) * sign);    		 
    		
    		float startX = random.nextInt(bitmap.getWidth());
    		// Each layer starts up to one tile above the margin plus a random drop, so the layers'
    		// rows do not line up.
    		float startY = -tileWidth2 + top + random.nextInt(bitmap.getHeight() + 50);
	    	
	    	drawTiles(canvas, width, tileWidth2, cellCols, startX, startY, bitmap);	    
	    	
	    	size--;
	    	// The layer's bitmap is recycled once drawTiles has drawn every copy.
	    	bitmap.recycle();
    	}
    	
    	Random random = new Random();
    	// Ring radii start at 5 to 7 and grow by step times 1.618, truncated by the int compound
    	// assignment. For example, step 5 gives 5, 13, 21 and so on, until a radius reaches width
    	// + 100.
    	int step = random.nextInt(3) + 5;
    	int s = step;
    	paint.setAntiAlias(true);
    	paint.setStyle(Paint.Style.STROKE);
    	int alpha = 150;
    	float gold = 1.618034f;
    	while(s<width+100){
    		paint.setColor(Color.argb(alpha, 0, 0, 0));
    		paint.setStrokeWidth(5);
    		canvas.drawCircle(width/2f, height/2f, s, paint);
    		s += step * gold;
    		// Alpha falls by 5 per ring from 150 and holds at 10 from the 29th ring on.
    		alpha = (alpha > 10) ? alpha-5 : alpha;
    	}
        
    	holder.unlockCanvasAndPost(canvas);
	}
	
}
