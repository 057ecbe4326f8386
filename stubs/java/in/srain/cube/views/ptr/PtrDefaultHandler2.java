/* Stand-in for the android-Ultra-Pull-To-Refresh library (in.srain.cube.views.ptr): what to do on pull-down refresh and pull-up load-more, written for this project from its callers. */
package in.srain.cube.views.ptr;

public abstract class PtrDefaultHandler2 {

    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
