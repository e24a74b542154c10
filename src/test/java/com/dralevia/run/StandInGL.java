/*
 * A dynamic proxy that answers OpenGL ES calls for libGDX, implementing GL20 or GL30 together with
 * GL10. invoke dispatches on the method name alone, so the IntBuffer and int[] overloads share one
 * case, and put writes to either form. Each proxy has its own handler with its own id and location
 * counters.
 */
package com.dralevia.run;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for OpenGL ES (there is no GPU here; nothing is drawn): shaders compile, programs link
 * and validate, attribute and uniform locations are at least 0, object ids count up, frame buffers
 * are complete, and every other call answers its type's default.
 */
final class StandInGL implements InvocationHandler {
	private final boolean gl30;
	/**
	 * Shared by every kind of object and pre-incremented from 0, so ids start at 1 and never
	 * repeat across textures, buffers, shaders or programs.
	 */
	private int lastId;
	/**
	 * Each attribute or uniform lookup takes the next number from 0 up, so no name ever reads as
	 * missing (-1).
	 */
	private int nextLocation;

	private StandInGL(boolean gl30) {
		this.gl30 = gl30;
	}

	/** A GL20 (a GL30 if gl30) that is also the GL10 a GLSurfaceView renderer gets. */
	static GL20 create(boolean gl30) {
		Class<?> gl = gl30 ? GL30.class : GL20.class;
		return (GL20) Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[] {gl, GL10.class},
				new StandInGL(gl30));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGetString":
			return string((Integer) args[0]);
		case "glCreateShader":
		case "glCreateProgram":
		case "glGenTexture":
		case "glGenBuffer":
		case "glGenFramebuffer":
		case "glGenRenderbuffer":
			return ++lastId;
		case "glGenTextures":
		case "glGenBuffers":
		case "glGenFramebuffers":
		case "glGenRenderbuffers":
		case "glGenVertexArrays":
			// With lastId at 2, glGenTextures(3, buffer) writes 3, 4 and 5 from the buffer's
			// position onward and leaves lastId at 5.
			for (int i = 0; i < (Integer) args[0]; i++) put(args, 1, i, ++lastId);
			return null;
		case "glGetAttribLocation":
		case "glGetUniformLocation":
			return nextLocation++;
		case "glGetShaderiv":
		case "glGetProgramiv":
			int name = (Integer) args[1];
			// Only the status queries answer 1; any other parameter, such as a log length, answers
			// 0.
			boolean status = name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS || name == GL20.GL_VALIDATE_STATUS;
			put(args, 2, 0, status ? 1 : 0);
			return null;
		case "glGetIntegerv":
			put(args, 1, 0, limit((Integer) args[0]));
			return null;
		case "glCheckFramebufferStatus":
			return GL20.GL_FRAMEBUFFER_COMPLETE;
		default:
			return defaultOf(method.getReturnType());
		}
	}

	private String string(int name) {
		switch (name) {
		case GL20.GL_VERSION:
			return gl30 ? "OpenGL ES 3.0 stand-in" : "OpenGL ES 2.0 stand-in";
		case GL20.GL_VENDOR:
			return "none";
		case GL20.GL_RENDERER:
			return "stand-in GL (nothing is drawn)";
		default:
			return "";
		}
	}

	private static int limit(int name) {
		switch (name) {
		case GL20.GL_MAX_TEXTURE_SIZE:
			return 4096;
		case GL20.GL_MAX_TEXTURE_IMAGE_UNITS:
		case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
		case GL20.GL_MAX_VERTEX_ATTRIBS:
			return 16;
		default:
			return 0;
		}
	}

	/** Writes value at index i of the output argument at args[at] (an IntBuffer, or an int[] with its offset after it). */
	private static void put(Object[] args, int at, int i, int value) {
		if (args[at] instanceof IntBuffer) {
			IntBuffer buffer = (IntBuffer) args[at];
			// An absolute put leaves the buffer's position unchanged.
			buffer.put(buffer.position() + i, value);
		} else if (args[at] instanceof int[]) {
			((int[]) args[at])[(Integer) args[at + 1] + i] = value;
		}
	}

	private static Object defaultOf(Class<?> type) {
		if (type == String.class) return "";
		// Results must match the boxed return type: a proxy method with a primitive return throws
		// NullPointerException on null and ClassCastException on a wrong box, so each primitive
		// gets its own zero.
		if (!type.isPrimitive() || type == void.class) return null;
		if (type == boolean.class) return false;
		if (type == float.class) return 0f;
		if (type == long.class) return 0L;
		if (type == double.class) return 0d;
		if (type == char.class) return (char) 0;
		if (type == byte.class) return (byte) 0;
		if (type == short.class) return (short) 0;
		return 0;
	}
}
