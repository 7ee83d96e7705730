#version 150
uniform sampler2D depthBuffer;
uniform vec3 nearFar; // (near*far, far, far-near)
in vec2 texCoords;
out float linearDepth;

void main() {
	linearDepth = nearFar.x / (nearFar.y - texture(depthBuffer, texCoords).r * nearFar.z);
}
