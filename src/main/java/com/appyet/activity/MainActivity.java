package com.appyet.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.forum.account.ForumAccountFragment;

public class MainActivity extends AppCompatActivity {
	/** The module of the forum that the app shows. */
	public static final long FORUM_MODULE_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds a screen only on first creation. After recreation the fragment manager restores the
		// shown screen, and adding again would stack a second one.
		if (savedInstanceState == null)
			reloadModule(false, false, FORUM_MODULE_ID);
	}

	/** Shows a new screen for the module, in place of the shown one when replace is set. */
	public void reloadModule(boolean replace, boolean addToBackStack, long moduleId) {
		ForumAccountFragment fragment = new ForumAccountFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", moduleId);
		fragment.setArguments(arguments);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes the screens in the container first. add puts the new one above them.
		if (replace)
			transaction.replace(android.R.id.content, fragment);
		else
			transaction.add(android.R.id.content, fragment);
		if (addToBackStack)
			transaction.addToBackStack(null);
		transaction.commit();
	}
}
