/*
 * Base for fragments that adds optional layout inflation by resource id, show/hide callbacks,
 * back-press delegation and main-thread helpers. onCreateView inflates getLayoutResId into
 * rootView when it is nonzero, and getView prefers rootView. onShow and onHide fire from onResume
 * and onPause only while the fragment is not hidden, and from onHiddenChanged, which also passes
 * the flag to child fragments. A lazily created main-thread Handler backs postToMain and
 * runOnMain, and its queued callbacks are cleared in onDestroyView.
 */
package app.ui2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    @Deprecated
    public View rootView;

    public Handler mainHandler;

    public BaseFragment(){
        // Makes getArguments non-null from construction, so callers can add entries without a null
        // check.
        setArguments(new Bundle());
    }

    public BaseFragment(int layoutId){
        super(layoutId);
        setArguments(new Bundle());
    }

    @Deprecated
    public int getLayoutResId(){
        return 0;
    }

    @Deprecated
    public void onViewInflated(Bundle savedInstanceState){

    }
    
    @Deprecated
    public void onShow(){
        // no-op
    }
    
    @Deprecated
    public void onHide(){
        // no-op
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Hidden fragments get no onShow here; onHiddenChanged reports them when they are
        // revealed.
        if (!isHidden()) onShow();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (!isHidden()) onHide();
    }
    
    @Override
    public View getView(){
        // Prefers the view inflated from getLayoutResId; it is null before onCreateView and after
        // onDestroyView.
        return rootView != null ? rootView : super.getView();
    }
    
    /**
     * Claims the back press only when a visible descendant does; the recursion ends in false, so a
     * subclass must override this to handle back.
     */
    public boolean childHandlesBack(){
        return anyHandlesBack(getChildFragmentManager().getFragments());
    }

    public static boolean anyHandlesBack(List<Fragment> frags){
        // A null or empty list means nobody handles back.
        if (frags == null) return false;
        for (Fragment frag : frags){
            if (frag instanceof BaseFragment && frag.isVisible() && ((BaseFragment) frag).childHandlesBack()) {
                return true;
            }
        }
        return false;
    }
    
    public <T extends View> T findView(int viewId){
        // Null when there is no view yet or after it was destroyed.
        return getView() == null ? null : getView().findViewById(viewId);
    }
    
    public ImageView findImageView(int viewId){
        return findView(viewId);
    }
    
    public TextView findTextView(int viewId){
        return findView(viewId);
    }
    
    /**
     * Synchronized so concurrent first calls create only one Handler.
     */
    public synchronized Handler getMainHandler(){
        if (mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public boolean postToMain(Runnable runnable){
        return getMainHandler().post(runnable);
    }

    public void runOnMain(Runnable runnable){
        // Already on the main thread: the runnable runs inline and finishes before this method
        // returns.
        if (Looper.getMainLooper() == Looper.myLooper() ){
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }

    }

    @Override
    public void onCreate(Bundle bundle){
        Log.d("__" + getClass().getSimpleName(), "onCreate()");
        super.onCreate(bundle);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d("__" + getClass().getSimpleName(), "onCreateView()");
        if (getLayoutResId() != 0){
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            rootView = inflater.inflate(getLayoutResId(), container, false);
            onViewInflated(savedInstanceState);
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("__" + getClass().getSimpleName(), "onDestroy()");
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        Log.d("__" + getClass().getSimpleName(), "onDestroyView()");
        rootView = null;
        if (mainHandler != null){
            // Queued runnables from postToMain and runOnMain do not run after the view is
            // destroyed.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public final void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if (!hidden){
            onShow();
        } else {
            onHide();
        }
        // pass the hidden state on to the child fragments
        for (Fragment frag : getChildFragmentManager().getFragments()){
            if (frag != null) frag.onHiddenChanged(hidden);
        }
    }

    public ImageView findImageViewById(int viewId){
        return findView(viewId);
    }

    /**
     * Runs the action on the main thread as soon as the fragment is started and its fragment
     * manager may commit: at once when that already holds, otherwise at the next onStart. Dropped
     * when the fragment is destroyed first.
     */
    public void runWhenReady(Runnable action){
        runOnMain(() -> {
            Lifecycle lifecycle = getLifecycle();
            // A destroyed lifecycle never reaches onStart again, so the action is dropped here.
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return;
            if (isAdded() && lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                    && !getParentFragmentManager().isStateSaved()) {
                action.run();
            } else {
                lifecycle.addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onStart(@NonNull LifecycleOwner owner){
                        // The observer removes itself first, so the action runs only once.
                        owner.getLifecycle().removeObserver(this);
                        action.run();
                    }
                });
            }
        });
    }

    /** Shows a fragment (the action commits it) once the fragment is ready, see runWhenReady. */
    public void showFragmentWhenReady(Runnable action){
        // Delegates to runWhenReady unchanged.
        runWhenReady(action);
    }
}
