package options;

/**
 * Holds one enabled flag, which starts as true.
 */
public final class Options
{
    public boolean enabled = true;
}
