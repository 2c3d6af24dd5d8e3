/*
 * Screen class that declares nothing beyond what AppCompatActivity gives.
 */
package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

public class ForumSignUpActivity extends AppCompatActivity {
}
