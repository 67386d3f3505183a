/*
 * Bounds a float to a closed range.
 */
package com.prilanor.bloxtrial;

public class MathHelper{

    public static float Clamp(float value,float minvalue,float maxvalue)
    {
    	float rv=0;
        // Max is tested first, so Clamp(5, 0, 3) gives 3.
        if(value > maxvalue)
        	rv = maxvalue;
        else
        	if(value < minvalue)
        		rv = minvalue;
        	else
        		rv = value;
        return rv;
    }
}
