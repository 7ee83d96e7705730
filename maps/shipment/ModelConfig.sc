# Placeholder map: a floor with walls around it and a few crates
deftex:floor.gmmod/floorD.png/NONE/NONE/NONE/dirt
deftex:walls.gmmod/wallsD.png/NONE/NONE/NONE/metal
deftex:crates.gmmod/cratesD.png/NONE/NONE/NONE/wood
object:objPlayerSpawn, 0, 0, 16
