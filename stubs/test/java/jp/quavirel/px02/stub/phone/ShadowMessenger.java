package jp.quavirel.px02.stub.phone;

import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in (not product code) for the phone's binder under Robolectric, where the tuner service's
 * process (":TunerService") shares the app's: a Message sent through a Messenger arrives as a copy,
 * as it does after crossing processes, so a sender may hand the same Message to several Messengers.
 */
@Implements(Messenger.class)
public class ShadowMessenger {
    @RealObject
    private Messenger real;

    @Implementation
    protected void send(Message message) throws RemoteException {
        IMessenger target = ReflectionHelpers.getField(real, "mTarget");
        target.send(Message.obtain(message));
    }
}
