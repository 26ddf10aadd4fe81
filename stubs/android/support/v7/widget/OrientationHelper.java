// Stand-in for android.support.v7.widget.OrientationHelper (recyclerview-v7): only the constant this program uses.
package android.support.v7.widget;

public abstract class OrientationHelper {
    public static final int VERTICAL = 1;
}
