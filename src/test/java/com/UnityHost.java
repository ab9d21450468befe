/*
 * The start: does the Unity engine's part for NtModule, under Robolectric, which stands for the
 * Android device. It makes the activity the engine would own, prints every Log line (what Unity
 * receives through UnitySendMessage, the analytics events and the code's own lines), and calls
 * NtModule's public static methods by name, one a line of standard input:
 *     methodName<TAB>argument<TAB>...
 * An int parameter takes its argument as a number; a Context parameter gets the activity and takes
 * no argument. README tells how to start it.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isEmpty()) {
                call(line.split("\t", -1));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static void call(String[] words) throws Exception {
        for (Method method : NtModule.class.getMethods()) {
            if (method.getName().equals(words[0]) && Modifier.isStatic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 1;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Context.class) {
                        values[i] = UnityPlayer.currentActivity;
                    } else {
                        if (next < words.length) {
                            values[i] = types[i] == int.class ? Integer.valueOf(words[next]) : words[next];
                        }
                        next++;
                    }
                }
                if (next != words.length) {
                    System.out.println(words[0] + ": wrong count of arguments");
                    return;
                }
                Object answer = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println(words[0] + " -> " + answer);
                }
                return;
            }
        }
        System.out.println(words[0] + ": no such method of NtModule");
    }
}
