// Stands in for a shrunk Play core provider: builds the object it provides.
package w8;

public interface TaskBuilder {
    Object createWorkerFactory();
}
