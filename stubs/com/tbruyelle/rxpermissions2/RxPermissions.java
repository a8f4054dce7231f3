/*
 * Stand-in for the RxPermissions library (not served by any registry here): a working
 * replacement with the members the app calls. Permissions already granted are answered at once;
 * the others are asked from Android through a headless fragment, and the real answer is emitted.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One answer: true when every permission is granted.
     */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    /**
     * One Permission for each name, in the order given.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        PermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                answers.add(Observable.just(new Permission(permission, true, false)));
            } else {
                if (fragment == null) {
                    fragment = fragment();
                }
                answers.add(fragment.subjectFor(permission));
                toAsk.add(permission);
            }
        }
        // Android is asked here, as soon as requestEach is called, whereas the real library asks
        // only once the returned Observable is subscribed to.
        if (fragment != null) {
            fragment.requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
        }
        // With no names given this completes empty, so request answers true; the real library
        // throws IllegalArgumentException for an empty permission list.
        return Observable.concat(answers);
    }

    private PermissionsFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class PermissionsFragment extends Fragment {
        private final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

        PublishSubject<Permission> subjectFor(String permission) {
            PublishSubject<Permission> subject = subjects.get(permission);
            if (subject == null) {
                subject = PublishSubject.create();
                subjects.put(permission, subject);
            }
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject != null) {
                    boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
                    subject.onComplete();
                }
            }
        }
    }
}
