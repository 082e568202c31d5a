/*
 * Stand-in for the support library's MediaRouteDialogFactory (mediarouter-v7 is not served):
 * with no cast receiver there is no route to choose, so it makes no dialogs.
 */
package android.support.v7.app;

public class MediaRouteDialogFactory {
	public MediaRouteDialogFactory() {
	}
}
