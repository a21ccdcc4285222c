// Stand-in for the data fixer's type: only named as a parameter the mod passes null for.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
