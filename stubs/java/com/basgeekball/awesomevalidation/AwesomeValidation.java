// Stand-in for AwesomeValidation: a small working version of the forms the app calls, in the BASIC style.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.wasabeef.richeditor.RichEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private final List<Check> checks = new ArrayList<>();

    /**
     * The style is ignored: errors always go on the field as in BASIC, while the library picks its
     * validator from the style.
     */
    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        addValidation(activity, viewId, Pattern.compile(regex), errMsgId);
    }

    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        add(activity, viewId, errMsgId, text -> pattern.matcher(text).matches());
    }

    /** The field confirmationViewId must hold the same text as the field viewId. */
    public void addValidation(Activity activity, int confirmationViewId, int viewId, int errMsgId) {
        View view = activity.findViewById(viewId);
        if (view instanceof EditText) {
            EditText original = (EditText) view;
            add(activity, confirmationViewId, errMsgId, text -> text.equals(original.getText().toString()));
        }
    }

    /**
     * Checks every visible field, sets its error message on each one that fails and moves the focus
     * to the first of them. Answers whether all passed.
     */
    public boolean validate() {
        boolean valid = true;
        for (Check check : checks) {
            if (check.field.getVisibility() == View.VISIBLE && !check.rule.passes(check.text())) {
                check.showError();
                if (valid) {
                    check.field.requestFocus();
                }
                valid = false;
            }
        }
        return valid;
    }

    // An EditText's text, or a rich-text editor's HTML, is checked.
    private void add(Activity activity, int viewId, int errMsgId, Rule rule) {
        View view = activity.findViewById(viewId);
        if (view instanceof EditText || view instanceof RichEditor) {
            checks.add(new Check(view, activity.getString(errMsgId), rule));
        }
    }

    private interface Rule {
        boolean passes(String text);
    }

    private static class Check {
        final View field;
        final String errMsg;
        final Rule rule;

        Check(View field, String errMsg, Rule rule) {
            this.field = field;
            this.errMsg = errMsg;
            this.rule = rule;
        }

        String text() {
            if (field instanceof RichEditor) {
                String html = ((RichEditor) field).getHtml();
                return html == null ? "" : html;
            }
            return ((EditText) field).getText().toString();
        }

        // An editor has no error field: its message shows as a toast.
        void showError() {
            if (field instanceof EditText) {
                ((EditText) field).setError(errMsg);
            } else {
                Toast.makeText(field.getContext(), errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
