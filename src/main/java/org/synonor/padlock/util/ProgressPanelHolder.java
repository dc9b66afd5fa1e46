/*
 * Controls a progress panel made of a spinner and a text inside a container view. Two separate
 * busy flags share the spinner, which shows while either one is set, and a text resource sets the
 * message. The container is shown whenever the spinner or the text is visible. findViews must run
 * first, with an activity or a parent view, because every setter uses the views it looks up.
 */
package org.synonor.padlock.util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.synonor.padlock.R;

public class ProgressPanelHolder {

    private final Context fContext;
    private View fProgressPanel;
    private ProgressBar fProgressBar;
    private TextView fProgressText;
    /**
     * Lets two callers report work separately; the spinner hides only when both flags are false.
     */
    private boolean fIsInProgress1;
    private boolean fIsInProgress2;

    public ProgressPanelHolder(Context context) {
        fContext = context;
    }

    /**
     * Both findViews variants look up the same three ids and then hide all the views.
     */
    public void findViews(AppCompatActivity activity) {

        fProgressPanel = activity.findViewById(R.id.viw_progress_panel);
        fProgressBar = activity.findViewById(R.id.prb_progress_bar);
        fProgressText = activity.findViewById(R.id.txv_progress_text);
        initViews();
    }

    public void findViews(View parent) {

        fProgressPanel = parent.findViewById(R.id.viw_progress_panel);
        fProgressBar = parent.findViewById(R.id.prb_progress_bar);
        fProgressText = parent.findViewById(R.id.txv_progress_text);
        initViews();
    }

    private void initViews() {
        // Indeterminate, since no progress amount is tracked.
        fProgressBar.setIndeterminate(true);
        fProgressPanel.setVisibility(View.GONE);
        fProgressBar.setVisibility(View.GONE);
        fProgressText.setVisibility(View.GONE);
    }

    /**
     * Keeps the first flag as it was.
     */
    public void setInProgress2(boolean isInProgress2) {

        setInProgressImpl(fIsInProgress1, isInProgress2);
        updatePanelVisibility();
    }

    /**
     * Keeps the second flag as it was.
     */
    public void setInProgress1(boolean isInProgress1) {

        setInProgressImpl(isInProgress1, fIsInProgress2);
        updatePanelVisibility();
    }

    public void setProgressText(int textResourceId) {

        setProgressTextImpl(textResourceId);
        updatePanelVisibility();
    }

    /**
     * Updates the first flag and the text together, with a single visibility pass.
     */
    public void setProgressState(boolean isInProgress1, int textResourceId) {

        setInProgressImpl(isInProgress1, fIsInProgress2);
        setProgressTextImpl(textResourceId);
        updatePanelVisibility();
    }

    private void setInProgressImpl(boolean isInProgress1, boolean isInProgress2) {

        fIsInProgress1 = isInProgress1;
        fIsInProgress2 = isInProgress2;

        if(!isInProgress1
                && !isInProgress2) {

            fProgressBar.setVisibility(View.GONE);
        }
        else {

            fProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void setProgressTextImpl(int textResourceId) {

        // 0 means no text, so the text view is cleared and hidden.
        if(textResourceId == 0) {
            fProgressText.setText("");
            fProgressText.setVisibility(View.GONE);
        }
        else {
            fProgressText.setText(textResourceId);
            fProgressText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Based on the children's visibility rather than the flags, so text alone keeps the panel
     * visible: both flags false with a text set shows the panel without the spinner.
     */
    private void updatePanelVisibility() {

        boolean isGone = fProgressBar.getVisibility() == View.GONE
            && fProgressText.getVisibility() == View.GONE;

        if(isGone) {
            fProgressPanel.setVisibility(View.GONE);
        }
        else {
            fProgressPanel.setVisibility(View.VISIBLE);
        }
    }
}
