package support;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test driver: starts a MIDlet in MicroEmulator's headless host, as the emulator does, and works
 * it as a user would (keys, the commands the screen shows, item commands and edits).
 */
public final class Phone
{
    public final MIDlet midlet;

    private Phone(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    /** Starts the MIDlet and waits for its first screen. */
    public static Phone start(String midletClass) throws InterruptedException
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if(m == null || !m.getClass().getName().equals(midletClass))
        {
            throw new IllegalStateException("MIDlet did not start: " + midletClass);
        }
        final Phone p = new Phone(m);
        await("first screen", new Condition()
        {
            public boolean holds()
            {
                return p.current() != null;
            }
        });
        return p;
    }

    public DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public Displayable current()
    {
        return display().getCurrent();
    }

    /** Waits for a screen of this type to be shown (the display changes screens asynchronously). */
    public <T> T shown(final Class<T> type) throws InterruptedException
    {
        await(type.getName() + " shown", new Condition()
        {
            public boolean holds()
            {
                return type.isInstance(current());
            }
        });
        return type.cast(current());
    }

    /** Whether the MIDlet has ended (the emulator's launcher took its place). */
    public boolean exited()
    {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Presses and releases a key. */
    public void key(int keyCode) throws InterruptedException
    {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    /** Waits until the display's event queue has handled what came before (keys, commands, repaints). */
    public void settle() throws InterruptedException
    {
        final boolean[] done = new boolean[1];
        if(exited())
        {
            return;
        }
        display().getDisplay().callSerially(new Runnable()
        {
            public void run()
            {
                done[0] = true;
            }
        });
        await("event queue", new Condition()
        {
            public boolean holds()
            {
                return done[0] || exited();
            }
        });
    }

    /** Fires the command with this label that the current screen shows. */
    public void command(String label) throws InterruptedException
    {
        Displayable d = current();
        display().commandAction(find(commands(d), label, d), d);
        settle();
    }

    /** Fires the command with this label that the item holds (its default command included). */
    public void itemCommand(Item item, String label)
    {
        Vector cs = new Vector();
        Object def = get(item, Item.class, "defaultCommand");
        if(def != null)
        {
            cs.addElement(def);
        }
        Vector more = (Vector)get(item, Item.class, "commands");
        for(int i = 0; more != null && i < more.size(); i++)
        {
            cs.addElement(more.elementAt(i));
        }
        ((ItemCommandListener)get(item, Item.class, "commandListener")).commandAction(find(cs, label, item), item);
    }

    /** Tells the form's item state listener that the user changed this item. */
    public void edited(Item item)
    {
        Object owner = get(item, Item.class, "owner");
        ((ItemStateListener)get(owner, owner.getClass(), "itemStateListener")).itemStateChanged(item);
    }

    /** The labels of the commands the displayable shows. */
    public static Vector commands(Displayable d)
    {
        try
        {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector)m.invoke(d);
        }
        catch(Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static boolean shows(Displayable d, String label)
    {
        Vector cs = commands(d);
        for(int i = 0; i < cs.size(); i++)
        {
            if(((Command)cs.elementAt(i)).getLabel().equals(label))
            {
                return true;
            }
        }
        return false;
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(String what, Condition c) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while(!c.holds())
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public interface Condition
    {
        boolean holds();
    }

    /** Reads a private field of the object, declared in the given class or a superclass. */
    public static Object get(Object o, Class c, String name)
    {
        for(Class k = c; k != null; k = k.getSuperclass())
        {
            try
            {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch(NoSuchFieldException e)
            {
                // look further up
            }
            catch(IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    private static Command find(Vector cs, String label, Object where)
    {
        for(int i = 0; i < cs.size(); i++)
        {
            Command c = (Command)cs.elementAt(i);
            if(c.getLabel().equals(label))
            {
                return c;
            }
        }
        throw new AssertionError("no command " + label + " on " + where);
    }
}
