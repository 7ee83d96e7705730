#version 150
#extension GL_ARB_explicit_attrib_location : require
uniform mat4 viewProjectionMatrix;
// Attribute 0 must not be a per-instance one in a compatibility context, so the cube corners are pinned to it
layout(location = 0) in vec3 position; // unit cube, -1 to 1
in mat4 decalMatrix, inverseDecalMatrix; // per instance: decal box -> world, world -> decal box
in vec4 color; // per instance, faded by life
flat out mat4 worldToDecal;
flat out vec4 decalColor;

void main() {
	worldToDecal = inverseDecalMatrix;
	decalColor = color;
	gl_Position = viewProjectionMatrix * decalMatrix * vec4(position, 1.0);
}
