/* Stand-in for the android-Ultra-Pull-To-Refresh library (in.srain.cube.views.ptr): told by PtrFrameLayout how a refresh / load-more goes, written for this project from its callers. */
package in.srain.cube.views.ptr;

public interface PtrUIHandler {

    /** Back at rest: header / footer hidden. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull has started (header / footer shown), not yet released. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /** Refresh (or load-more) is running. */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /** refreshComplete() was called; onUIReset follows. */
    void onUIRefreshComplete(PtrFrameLayout frame);
}
