/*
 * Draws the board behind the title word: a grid of accent-colored cells eight per row, optionally
 * with glyph cells set on it. surfaceCreated reads the accent color from AppSettings, sizes the
 * grid, sets paddedRows and calls drawGrid for the plain grid. drawBoard(c) repaints the board
 * with up to c glyph cells, and redraw calls it with 0. Both drawing methods take the cell size as
 * an eighth of the display width and put a cell edge on the bottom of the screen, so their cells
 * line up.
 */
package com.talmelio.bongcrossword.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.puzzle.util.AppSettings;
import bangla.text.AvatarGenerator;

import java.util.Random;

/**
 * A surface view that draws the starter grid with the title word.
 */
public class StarterSurfaceView extends SurfaceView {

	private SurfaceHolder holder;
	
	private float cellSize;
	private int screenWidth;
	private int screenHeight;
	private int rowCount;
	private int paddedRows;
	private int offsetRange;
	private int cellColor;
	
	private float scrollOffset = 0.0f;
	private int touchCount = 0;
	private int flipCount = 0;
	
    private Paint paint = new Paint();
    private Handler handler = new Handler();

    private Random random = new Random();
	private int wordIndex;
	private int startIndex;
	private int span;

	public StarterSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);        
        setupSurface();
    }
    
    public int getScreenW(){
    	return screenWidth;
    }

    public void setTextCellBackground(int color){
    	textCellBackground = color;
    }
    
    /**
     * drawBoard places glyphs[col - 2] along the word row, glyphs[3] again below it, and
     * leadGlyphs[0] above it.
     */
    String[] glyphs = new String[]{ "শ", "ব্দ", "খে", "লা" };
    String[] leadGlyphs = new String[]{ "শ", "ব্দ" };
    String[] trailGlyphs = new String[]{ "খে", "লা" };
    
    int textCellBackground = 0xFFffffff;

	private void setupSurface() {
		cellColor = AppSettings.getInstance().getAccentColor(getContext());
    	holder = getHolder();
    	holder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				// Read again here, so a changed accent setting is picked up whenever the surface
				// is recreated.
				cellColor = AppSettings.getInstance().getAccentColor(getContext());
		        screenWidth = getWidth();
		        screenHeight = getHeight();
		        cellSize = screenWidth / 8f;
		        rowCount = (int) (screenHeight / cellSize);
		        
		        // Example: an 800 by 1650 view gives cellSize 100, rowCount 16, paddedRows 18 and
		        // offsetRange 12.
		        paddedRows = 2 + rowCount;		// two extra rows
		        // random.nextInt needs a positive bound, so six padded rows or fewer (a view under five
		        // eighths as tall as wide) use 6.
		        offsetRange = (paddedRows <= 6) ? 6 : (paddedRows - 6);
		        wordIndex = random.nextInt(5);
		    	startIndex = random.nextInt(offsetRange);
		    	// startIndex ends between 3 and offsetRange - 1, and span between 2 and 4.
		    	startIndex = (startIndex <= (2)) ? 3 : startIndex;
		    	span = (wordIndex > 1) ? wordIndex : 2;

		    	
		    	drawGrid();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			}
		});
	}
	
	public void redraw(){
		// With c = 0 no glyph cell qualifies, so every cell gets the plain accent fill.
		drawBoard(0);
	}
	
	public void drawBoard(int c){
		// c caps glyph cells in traversal order; six cells qualify, so c of 6 or more shows the
		// whole arrangement. paddedRows is 0 until surfaceCreated runs, which leaves no rows
		// drawn.
		Canvas canvas = holder.lockCanvas();
		
		// draw board
		float W = getContext().getResources().getDisplayMetrics().heightPixels;
		float s = getContext().getResources().getDisplayMetrics().widthPixels / 8f;
		int r = (int) (W / s);
			
		int halfTextSize = (int) s/2;
		int smallTextSize = (int) s/5;
		int cellBack = cellColor;
		// start near the golden-ratio height, but no higher than five rows below the row count
		int mid;
		// Example: height 1600 and width 800 give s 100 and r 16. mid starts at 6 + 1 = 7, and
		// because 16 is not below 12 the loop stops at once, so nrow is 10.
		for(mid = (int) (W / 2.618f / s) + 1; r < mid + 5; mid--);
		int nrow = mid + 3;
		
		// Each call paints glyph cells on opaque white, replacing any color stored through
		// setTextCellBackground.
		textCellBackground = -1;
		int drawn = 0;
		
        // W drops by s before each row, so row 0 is the bottom row, with its top at height - s.
        // Higher indexes move up the screen, so nrow - 1 lies below the word row and nrow + 1
        // above it.
        for(int row=0; row < paddedRows; row++){
        	W -= s;
        	float x = 0;
        	for(int col=0; col < 8; col++, x += s){
        		// Traversal meets row nrow - 1 column 4 first, then row nrow columns 2 to 5, then
        		// row nrow + 1 column 3. So c = 3 draws the lower glyph and the first two of the
        		// word.
        		if(drawn < c && row == nrow+1 && col == 3) {
        			Bitmap b = AvatarGenerator.renderGlyph(getContext(), leadGlyphs[0], s/2f, s/2f, 0xFF082D56);
        			paint.setColor(textCellBackground);
        			// Glyph cells are inset one pixel per side, with the bitmap centred in the
        			// cell.
        			canvas.drawRect(x+1, W+1, x+s-1, W+s-1, paint);        	        			
        			canvas.drawBitmap(b, (x + 1) + (s - b.getWidth())/2, (W + 1)  + (s - b.getHeight())/2, null);
        			drawn++;
        		} 
        		else if(drawn < c && row == nrow && col >= 2 && col <= 5){
        			Bitmap b = AvatarGenerator.renderGlyph(getContext(), glyphs[col - 2], s/2f, s/2f, 0xFF082D56);
        			paint.setColor(textCellBackground);
        			canvas.drawRect(x+1, W+1, x+s-1, W+s-1, paint);        	        			
        			canvas.drawBitmap(b, (x + 1) + (s - b.getWidth())/2, (W + 1)  + (s - b.getHeight())/2, null);
        			drawn++;
        		}
        		else if(drawn < c && row == (nrow-1) && col >= 4 && col < 5){
        			Bitmap b = AvatarGenerator.renderGlyph(getContext(), glyphs[3], s/2f, s/2f, 0xFF082D56);
        			
        			paint.setColor(textCellBackground);
        			canvas.drawRect(x+1, W+1, x+s-1, W+s-1, paint);        	        			
        			canvas.drawBitmap(b, (x + 1) + (s - b.getWidth())/2, (W + 1)  + (s - b.getHeight())/2, null);
        			drawn++;
        		}
        		else {
        			paint.setStyle(Paint.Style.FILL);
        			paint.setColor(cellBack);
        			canvas.drawRect(x, W, x + s, W + s, paint);

        			paint.setStrokeWidth(1);
        			paint.setStyle(Paint.Style.STROKE);
        			paint.setColor(0x16ffffff);
        			canvas.drawRect(x, W, x + s, W + s, paint);
	        		// reset restores FILL style, so a following glyph cell fills its rectangle
	        		// rather than outlining it with the stroke set here.
	        		paint.reset();
        		}
        	}
        }
        holder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Draw the entire well-formed grid.
	 */
	protected void drawGrid(){
		Canvas canvas = holder.lockCanvas();

		// Uses display metrics rather than the surface frame, as drawBoard does.
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		
    	float cellSize = screenWidth / 8f;
    	int rowCount = (int) (((float)(screenHeight) / cellSize));
    	int paddedCols = 2 + rowCount;
    	
    	int cellBack = cellColor;
    	
    	// Starting one cell above the leftover top margin puts a cell edge on the screen bottom.
    	// With 800 by 1650, startY is -50 and row 16 spans 1550 to 1650, the same cell drawBoard's
    	// row 0 fills; row 17 lies below the screen.
    	float startY = (cellSize * -1) + ((screenHeight) - rowCount * cellSize);
    	
        for(int row=0; row < paddedCols; row++){
        	float startX = 0f;
        	
        	for(int col=0; col < 8; col++){
        		// Resetting per cell clears the stroke style and width left by the previous cell's
        		// outline.
        		paint.reset();
        		paint.setStyle(Paint.Style.FILL);
	    		paint.setColor(cellBack);
	    		canvas.drawRect(startX, startY, startX + cellSize, startY + cellSize, paint);

	    		paint.setStrokeWidth((1));
	    		paint.setStyle(Paint.Style.STROKE);
	    		// White with alpha 0x16, a faint border over the accent fill.
	    		paint.setColor(0x16ffffff);
	    		canvas.drawRect(startX, startY, startX + cellSize, startY + cellSize, paint);
        		
        		startX += cellSize;
        	}
        	startY += cellSize;        	
        }
        holder.unlockCanvasAndPost(canvas);        
	}

}
