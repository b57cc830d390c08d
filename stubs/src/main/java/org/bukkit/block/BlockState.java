// Stand-in for org.bukkit.block.BlockState (Paper API): only so that XSeries' XSkull signatures
// compile; the plugin makes no call to it.
package org.bukkit.block;

public class BlockState {
}
