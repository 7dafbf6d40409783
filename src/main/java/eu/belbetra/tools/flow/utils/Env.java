/*
 * Holds four static settings shared by every caller through plain getters and setters. The strings
 * start as null and the flags as false until set, and nothing here checks or persists the values.
 */
package eu.belbetra.tools.flow.utils;

public class Env{

	private static String distroId;
	private static String lastDir;
	private static boolean fastCommentsView;
	private static boolean showImplicitErrorRoutes;

	public static String getLastDir() {
		return lastDir;
	}

	public static void setLastDir(String lastDir) {
		Env.lastDir = lastDir;
	}

	public static boolean isFastCommentsView() {
		return fastCommentsView;
	}

	public static void setFastCommentsView(boolean fastCommentsView) {
		Env.fastCommentsView = fastCommentsView;
	}

	public static boolean isShowImplicitErrorRoutes() {
		return showImplicitErrorRoutes;
	}

	public static void setShowImplicitErrorRoutes(boolean showImplicitErrorRoutes) {
		Env.showImplicitErrorRoutes = showImplicitErrorRoutes;
	}

	public static String getDistroId() {
		return distroId;
	}

	public static void setDistroId(String distroId) {
		Env.distroId = distroId;
	}
	
	
}
