package com.garrero.jimmysbackyardbbq.util;

/**
 * Extra Math class to be used if java.lang.Math isn't enough.
 */
public class CNMath {
	
	public static float toFloatTruncateString(String s) {
		int len = s.length();
		int indexOfDot = s.indexOf(".");
		
		if (len > 0 && indexOfDot != -1) {
			int maxLengthAfterDot = 2;
			if (indexOfDot < (len-1-maxLengthAfterDot)) {
				s = s.substring(0,indexOfDot+maxLengthAfterDot+1);
			}
		}
		
		float rv = 0; 
		if (!s.equals("")) {
			try {
				rv = Float.parseFloat(s);
			} catch (NumberFormatException e) {}
		}
		
		return rv;
	}
	
	public static int toInt(String num) {
		try {
			return Integer.parseInt(num);			
		} catch (NumberFormatException e) {
			return 0;		
		}
	}
	
	public static double toDouble(String num) {
		try {
			return Double.parseDouble(num);			
		} catch (NumberFormatException e) {
			return 0;		
		}
	}
	
	public static float toFloat(String num) {
		try {
			return Float.parseFloat(num);			
		} catch (NumberFormatException e) {
			return 0;		
		}
	}
	
    /**
	 * Adds a percentage to a value with a sign. Pass in a negative, and it will subtract.
	 * truncate's value if it exceeds the max or min.
	 * @param val original value
	 * @param yMin target min
	 * @param yMax target max
	 * @param amountPercent percentage to add onto the scale [yMax - yMin] 
	 * @return
	 */
	public static float addPerecentageOfRange(float val, float yMin, float yMax, float amountPercent) {
        float yTarget = val + amountPercent * (yMax - yMin);
        if (yMin > yMax) {
	        // truncate so the value is between yMin and yMax
	        if (yTarget > yMin) {
	        	yTarget = yMin;
	        } else if (yTarget < yMax) {
	        	yTarget = yMax;
	        }
        } else {
	        // truncate so the value is between yMin and yMax
	        if (yTarget < yMin) {
	        	yTarget = yMin;
	        } else if (yTarget > yMax) {
	        	yTarget = yMax;
	        }
        }
        return yTarget;
	}
	
    public static float getTarget(float val, float target, float amount) {
        return val + (target - val) * amount;
    }
    
	public static double inverse(double a) {
		return -1*a;
	}
	
	public static float inverse(float a) {
		return -1*a;
	}
	
	public static float modulo(float m, float n) {
		float mod =  m % n;
		return mod > 0 && m<0 ? mod-n : mod ;
	}
}
