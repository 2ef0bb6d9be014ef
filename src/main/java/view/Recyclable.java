package view;

/**
 * A view that frees its own resources when MediaUtils.recycleView tears a view tree down.
 */
public interface Recyclable {
    void recycle();
}
