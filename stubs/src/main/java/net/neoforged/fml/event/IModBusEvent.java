// Stand-in for the loader's marker of mod bus events.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
