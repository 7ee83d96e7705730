#version 150
uniform mat4 viewProjectionMatrix, worldMatrix;
in vec3 in_Position;

void main() {
	gl_Position = viewProjectionMatrix * worldMatrix * vec4(in_Position, 1.0);
}
