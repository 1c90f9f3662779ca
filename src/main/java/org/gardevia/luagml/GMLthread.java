package org.gardevia.luagml;

/******************************************************************/
/*                                                                */
/*    Program     : GMLthread.java                                */
/*                  GML object rendering class                    */
/*                                                                */
/*    Description : The GMLthread class extends the Thread        */
/*                  class to render a single panel in repeated    */
/*                  sequence, either once (<0), continuously (0)  */
/*                  or at delay intervals (>0).                   */
/*                                                                */
/******************************************************************/

public class GMLthread extends Thread
{
    private GMLgc Gc          = null;
    private volatile boolean Close = false;
    private int Sleep         = 0;
    private GMLobject Root    = null;
    private GMLpanel Panel    = null;

    GMLthread(GMLgc gc, GMLobject root, int sleep, String name, GMLpanel panel)
    {
        super(name);

        if (name != null && GMLview.Lua != null)
            GMLview.Lua.register(name, this);

        Root = root;
        Sleep = sleep;
        Panel = panel;
        // The thread draws with its own GMLgc built from gc and root. save() records the starting
        // state that scan() restores before every pass, so a pass does not inherit changes made by
        // the previous one.
        Gc = new GMLgc(gc, root);

        Gc.save();
    }

    @Override
    public void run()
    {
        GMLview.debug("GMLthread:run");

        // get graphics context
        Gc.g2d = Panel.getBimg().createGraphics(); // renders to panel background image

        if (Sleep < 0) // scan panel only once and exit
        {
            scan();
            // The graphics come from the panel's background image taken at thread start, and are
            // disposed on both exit paths.
            Gc.g2d.dispose();
            return;
        }

        // close() only sets a flag, so the loop ends after the current pass and pause. With Sleep
        // 0 there is no sleep call, so an interrupt never reaches the catch and close() is the
        // only way out.
        while (!Close)
        {
            scan();

            try
            {
                // pause between scans
                if (Sleep > 0)
                    sleep(Sleep);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }

        Gc.g2d.dispose();
    }

    public void close()
    {
        Close = true;
    }

    private void scan()
    {
        GMLview.debug("SCAN run: " + getName());

        Gc.restore();
        Panel.scan(Gc, Gc.g2d, Root);

        GMLview.debug("... SCAN run: " + getName());

        // repaint main panel
        GMLview.Panel.repaint();
    }
}
