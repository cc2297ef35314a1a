// Stand-in for AwesomeValidation's ValidationStyle: BASIC, the style the app uses (errors set on the EditText).
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
