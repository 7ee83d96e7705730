#version 150
uniform mat4 viewProjectionMatrix, objectMatrix;
uniform float cosineCutoff, lightIntensity;
in vec3 position;

void main() {
	// Unit cone: apex at the origin, axis +Z, base at z = 1
	float t = sqrt(1.0 - cosineCutoff * cosineCutoff) / cosineCutoff;
	gl_Position = viewProjectionMatrix * objectMatrix * vec4(position * vec3(t, t, 1.0) * lightIntensity, 1.0);
}
