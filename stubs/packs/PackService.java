// Stands in for Play core's asset-pack service connection (a Play store service): told which packs
// are stored (name to version), its task completes with the names of the packs no longer served.
package packs;

import java.util.Map;

import tasks.RoomData;

public interface PackService {
    RoomData syncPacks(Map<String, Long> installedPacks);
}
