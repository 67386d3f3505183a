/*
 * Mutable 2D float vector with length and in-place normalization.
 */
package com.prilanor.bloxtrial;

public class Vector2 
{
	float x,y;
	
	public Vector2(float rx,float ry)
	{
		x=rx;
		y=ry;
	}
	
    public float Length() {
        float rv=(float)Math.sqrt(x*x + y*y);
        // A zero vector reports length 1, so Normalize leaves it unchanged instead of dividing by
        // zero.
        if(rv == 0.0f)
            rv = 1.0f;
        return rv; }
    
    public Vector2 Normalize()
    {
        float length = Length(); x *= 1.0f / length; y *= 1.0f / length;
        return this; 
    }
}
