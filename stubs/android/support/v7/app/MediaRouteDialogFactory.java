/*
 * Stand-in for the support library's MediaRouteDialogFactory (mediarouter-v7 is not served): the
 * maker of the route chooser and controller dialogs. The stand-in MediaRouteButton makes its two
 * plain dialogs itself, so this one only stands where the app hands it over.
 */
package android.support.v7.app;

public class MediaRouteDialogFactory {
	public MediaRouteDialogFactory() {
	}
}
