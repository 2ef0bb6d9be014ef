// Stands in for Room's Migration (shrunk): a the start version, b the end version.
package k0;

public abstract class a_2 {
    public final int a;
    public final int b;

    public a_2(int startVersion, int endVersion) {
        this.a = startVersion;
        this.b = endVersion;
    }
}
