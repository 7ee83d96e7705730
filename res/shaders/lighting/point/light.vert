#version 150
uniform mat4 projectionMatrix;
uniform vec3 lightEyePosition;
uniform float lightIntensity;
in vec3 position;

void main() {
	// The sphere mesh encloses the unit sphere; lightIntensity is the radius
	gl_Position = projectionMatrix * vec4(lightEyePosition + position * lightIntensity, 1.0);
}
