// Stands in for Play core's AssetPackManager (shrunk): made by the provider, checked non-null and
// handed out; none of its members are called here.
package w3;

public final class s1_2 {
}
