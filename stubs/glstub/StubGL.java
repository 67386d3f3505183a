/*
 * Stand-in for the device's OpenGL ES renderer, which is not rebuilt here: one object that is a
 * GL10, GL11 and GL11Ext. glGenTextures hands out fresh texture ids; every other call does nothing.
 * Under Robolectric a GLSurfaceView gets no surface, so the host's part (Play and the tests) makes
 * the renderer callbacks with this as the GL.
 */
package glstub;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class StubGL {
	public static GL10 create() {
		int[] nextTexture = { 1 };
		return (GL10) Proxy.newProxyInstance(StubGL.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						int[] textures = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							textures[(Integer) args[2] + i] = nextTexture[0]++;
					}
					return null;
				});
	}
}
