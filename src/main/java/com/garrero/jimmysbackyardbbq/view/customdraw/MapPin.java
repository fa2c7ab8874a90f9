package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;

public class MapPin {
	public static final String GPS_PIN = "mapPin.G";
	public static final String ADDRESS_PIN = "mapPin.A";
	public static final String RESTAURANT_PIN = "mapPin.R";
	
	/** pin graphic takes up this percent of screen width */
	private static final float PIN_WIDTH_RATIO = 0.07f;
	/** pin graphic takes up this percent of screen height */
	private static final float PIN_HEIGHT_RATIO = 0.067f;
	/** shadow is this percentage of the with of the pin width */
	private static final float PIN_SHADOW_WIDTH = 0.42028984f;
	private static final float PIN_SHADOW_HEIGHT = 0.13541667f;
	
	/** radius of the inner circle as a percentage of the pin width */
	private static final float PIN_INNER_RADIUS = 0.19565217f;
	
	/** angle of the triangle's left vertex on the circle */
	private static final int DEGREE_L = 180 - 30;
	/** angle of the triangle's right vertex on the circle */
	private static final int DEGREE_R = 30;
	
	public static enum PinType {
		RESTAURANT, ADDRESS, GPS
	}
	
	/** fill cache with map pins */
	public static void fillCache() {
		GarreRoApplication.getImageCache().put(RESTAURANT_PIN, drawMapPin(PinType.RESTAURANT, 1.0f));
		GarreRoApplication.getImageCache().put(GPS_PIN, drawMapPin(PinType.GPS, 0.75f));
		GarreRoApplication.getImageCache().put(ADDRESS_PIN, drawMapPin(PinType.ADDRESS, 0.75f));
	}

	public static Bitmap drawMapPin(PinType type, float scale) {
	
		int shadowColor = ResourceUtil.getColor(R.color.map_pin_shadow);
		int outerColor;
		int innerColor;
		
		if (type.equals(PinType.ADDRESS)) {
			outerColor = ResourceUtil.getColor(R.color.map_pin_addy_1);
			innerColor = ResourceUtil.getColor(R.color.map_pin_addy_2);
		} else if (type.equals(PinType.GPS)) {
			outerColor = ResourceUtil.getColor(R.color.map_pin_gps_1);
			innerColor = ResourceUtil.getColor(R.color.map_pin_gps_2);
		} else {
			outerColor = ResourceUtil.getColor(R.color.app_color);
			innerColor = ResourceUtil.getColor(R.color.app_darkcolor_3);
		}
		
		
		// calculate dimensions from the screen width, including shadow
		Point screenSize = DisplayUtil.getScreenSize();
		int right = Math.round(screenSize.x * PIN_WIDTH_RATIO * scale);
		int bottom = Math.round(screenSize.y * PIN_HEIGHT_RATIO * scale);
		Bitmap bitmap = Bitmap.createBitmap(right, bottom, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// set the canvas to the bitmap we have created
		canvas.setBitmap(bitmap);
		
		// calculate shadow mask area
		int masked_width = Math.round(right * PIN_SHADOW_WIDTH);
		int masked_height = Math.round(bottom * PIN_SHADOW_HEIGHT);
		
		
		// create a mask for the shadow
		RectF shadowMask = new RectF();
		shadowMask.left = (right/2) - (masked_width/2);
		shadowMask.right = (right/2) + (masked_width/2);
		shadowMask.bottom = bottom;
		shadowMask.top =bottom - masked_height;
		
		// shadow inner color
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(shadowColor);
		paint.setAlpha(100);
		canvas.drawOval(shadowMask, paint);
		
		
		// create the radius of the outer circle
		paint.setAlpha(255); // back to opaque
		paint.setColor(outerColor);
		float radius = right / 2;
		canvas.drawCircle(radius, radius, radius, paint);
		
		/* draw triangle inside circle */
		Path p = new Path();
		// top left vertex
		p.moveTo(radius + (radius * (float)Math.cos(Math.toRadians(DEGREE_L))),
				 radius + (radius * (float)Math.sin(Math.toRadians(DEGREE_L))));
		
		p.lineTo(radius, bottom - (masked_height/2));
		
		// top right vertex
		p.lineTo(radius + (radius * (float)Math.cos(Math.toRadians(DEGREE_R))),
				 radius + (radius * (float)Math.sin(Math.toRadians(DEGREE_R))));
		
		p.close();

		canvas.drawPath(p, paint);
		
		
		paint.setColor(innerColor);
		canvas.drawCircle(radius, radius, right * PIN_INNER_RADIUS, paint);
		
		
		return bitmap;
	}
}
